/*
 * Drives two framework paths through real screens. The first is a loader-backed list that shows
 * its empty view until a row is inserted and refresh() reloads it, and whose row tap starts the
 * details screen. The second is a reworked application.xml that the configuration parser must
 * still accept and map for the drawer. Each test begins with QMGlobalsXMLParser.start, because the
 * screens and the Database instances read the configuration it loads.
 */
package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.dralatix.conference.event.EventDetailsActivity;
import com.dralatix.conference.event.WhatsOnNowFragmentActivity;
import com.dralatix.conference.speaker.SpeakersListFragment;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.testsupport.AppTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The framework's rules, through the screens that use them.
 */
public class QMFrameworkTest extends AppTestCase {

	/**
	 * Checks three things in turn: the empty state, then the same fragment after a row is inserted
	 * and refresh() runs, then the intent the row's tap builds.
	 */
	@Test
	public void loaderListShowsTheEmptyStateThenTheReloadedRowsWhoseTapOpensTheDetailsType() throws Exception {
		// The configuration is read before the activity opens, so the screen finds its components
		// and database names.
		QMGlobalsXMLParser.start(Globals.context);
		Activity activity = open(new Intent(Globals.context, WhatsOnNowFragmentActivity.class), -1);
		settle();
		// The list fragment sits in the genericListFragment slot of the activity's layout, and the
		// empty view is looked up inside the fragment's own view.
		QMListLoaderFragment<?, ?> fragment = (QMListLoaderFragment<?, ?>) ((FragmentActivity) activity)
		        .getSupportFragmentManager().findFragmentById(R.id.genericListFragment);
		ListView list = list(fragment);
		View empty = fragment.getView().findViewById(R.id.listEmptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(activity.getString(R.string.WhatsOn_emptyMessage), text(empty.findViewById(R.id.listEmptyTitle)));

		ContentValues event = new ContentValues();
		event.put("eventId", "E1");
		event.put("title", "Keynote");
		// The event is dated today and runs from 00:00 to 23:59, so it counts as running now
		// whenever the test runs.
		event.put("eventDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		event.put("startTime", "00:00");
		event.put("endTime", "23:59");
		// insert returns the new row id, which the tapped row must later pass as the "ID" extra.
		long id = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).insert("Events", null, event);
		// The fragment does not reload by itself after a direct database write; refresh() and the
		// settle() after it bring the new row in.
		fragment.refresh();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// Taps the first row as a user would, with its position and the adapter's id for that
		// position.
		list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getLongExtra("ID", -1));
		assertEquals("EventDetails", started.getStringExtra("detail_key"));
		// The started screen takes its component, and so its title, from the details type.
		open(started, -1);
		assertEquals("Session", settle().getTitle().toString());
	}

	/**
	 * An application.xml with no analytics, whose class mappings begin with another platform's
	 * entry: the start reads it, and the Android mappings after that entry still give the drawer
	 * its components.
	 */
	@Test
	public void anApplicationXmlWithoutAnalyticsAndWithAnotherPlatformsMappingFirstIsRead() throws Exception {
		// Removes the whole analytics block, using (?s) so the match spans lines. It then puts an
		// iOS mapping for WhatsOnNow ahead of every other class mapping.
		installApplicationXml(shippedApplicationXml().replaceFirst("(?s)<analytics>.*</analytics>", "").replace("<classMappings>",
		        "<classMappings><component name=\"WhatsOnNow\" className=\"WhatsOnNowViewController\" platformType=\"iOS\" />"));

		// start returns true only if it reads the altered file through.
		assertTrue(QMGlobalsXMLParser.start(Globals.context));
		// With activityArgument the drawer starts no database update: there is no event here.
		MainDrawerActivity drawer = (MainDrawerActivity) open(new Intent(Globals.context, MainDrawerActivity.class)
		        .putExtra("activityArgument", true), -1);
		settle();
		// A drawer tap swaps the content fragment and starts no new activity, so the front
		// activity is still the drawer.
		assertSame(drawer, tapInDrawer(drawer, "Speakers"));
		assertTrue(content(drawer) instanceof SpeakersListFragment);
	}
}
