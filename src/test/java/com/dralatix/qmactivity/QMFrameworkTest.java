package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.event.EventDetailsActivity;
import com.dralatix.conference.event.WhatsOnNowFragmentActivity;
import com.dralatix.conference.facetime.FaceTimeActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.testsupport.AppTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * The framework's rules, through the screens that use them.
 */
public class QMFrameworkTest extends AppTestCase {

	@Before
	public void readConfiguration() {
		QMGlobalsXMLParser.start(Globals.context);
	}

	@Test
	public void loaderListShowsTheEmptyStateThenTheReloadedRowsWhoseTapOpensTheDetailsType() throws Exception {
		Activity activity = open(new Intent(Globals.context, WhatsOnNowFragmentActivity.class), -1);
		settle();
		QMListLoaderFragment<?, ?> fragment = (QMListLoaderFragment<?, ?>) ((FragmentActivity) activity)
		        .getSupportFragmentManager().findFragmentById(R.id.genericListFragment);
		ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		View empty = fragment.getView().findViewById(R.id.listEmptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(activity.getString(R.string.WhatsOn_emptyMessage),
		        ((TextView) empty.findViewById(R.id.listEmptyTitle)).getText().toString());

		ContentValues event = new ContentValues();
		event.put("eventId", "E1");
		event.put("title", "Keynote");
		event.put("eventDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		event.put("startTime", "00:00");
		event.put("endTime", "23:59");
		long id = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).insert("Events", null, event);
		fragment.refresh();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getLongExtra("ID", -1));
		assertEquals("EventDetails", started.getStringExtra("detail_key"));
		// The started screen takes its component, and so its title, from the details type.
		open(started, -1);
		assertEquals("Session", settle().getTitle().toString());
	}

	@Test
	public void tabsSwitchThePagerAndFollowItsPage() {
		Activity activity = open(new Intent(Globals.context, FaceTimeActivity.class), -1);
		settle();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.fixed_tabs);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(activity.getString(R.string.LABEL_MEETINGS) + " " + activity.getString(R.string.LABEL_INVITES_TITLE) + " ",
		        tabs(tabs, false));
		assertEquals("true false ", tabs(tabs, true));

		click(tabs.getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("false true ", tabs(tabs, true));

		pager.setCurrentItem(0);
		assertEquals("true false ", tabs(tabs, true));
	}

	/**
	 * Each tab's title, or whether it is selected.
	 */
	private static String tabs(ViewGroup row, boolean selection) {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			View tab = row.getChildAt(i);
			tabs.append(selection ? String.valueOf(tab.isSelected()) : ((TextView) tab).getText()).append(" ");
		}
		return tabs.toString();
	}
}
