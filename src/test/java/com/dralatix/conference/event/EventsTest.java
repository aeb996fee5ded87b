package com.dralatix.conference.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.testsupport.AppTestCase;
import com.viewpagerindicator.swipey.FixedTabsView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The events jobs over the local server's events: E1 runs from 30 minutes ago to 30 minutes from
 * now, E2 starts in 60 and E3 in 300 minutes, E4 and E5 are tomorrow, E6 the day after. The app
 * and the server both read the local time, so each test runs in a time zone where it is about
 * noon: no event then crosses midnight.
 */
public class EventsTest extends AppTestCase {

	private static final long DAY = 24 * 3600 * 1000L;

	private TimeZone mTimeZone;

	@Before
	public void placeNowAtNoon() {
		mTimeZone = TimeZone.getDefault();
		long offset = 720 - System.currentTimeMillis() / 60000 % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+",
		        Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mTimeZone);
	}

	@Test
	public void whatsOnNowListsTheEventsOfItsWindowOnly() {
		// Components.xml gives the component a window of 30 minutes.
		MainDrawerActivity drawer = startToDrawer();
		assertEquals("[Opening Keynote]", titles(list(content(drawer))));
	}

	@Test
	public void whatsOnNowShowsItsEmptyStateWhenNothingRuns() throws Exception {
		mServer.getData().putRow("Events", new JSONObject().put("eventId", "E1").put("qmActive", 0));
		View list = list(content(startToDrawer()));
		assertEquals(0, ((ListView) list).getCount());
		View empty = ((ViewGroup) list.getParent()).findViewById(R.id.listEmptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Nothing is on right now", text(empty, R.id.listEmptyTitle));
	}

	@Test
	public void eventsPagerHasATabPerDayWithItsEventsAndATapOpensTheDetails() {
		MainDrawerActivity drawer = startToDrawer();
		tapDrawerItem(drawer, "Events");
		View view = content(drawer).getView();
		ViewGroup tabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
		EventFragmentPagerAdapter pages = (EventFragmentPagerAdapter) ((ViewPager) view.findViewById(R.id.pager)).getAdapter();
		String[] expected = {"[Opening Keynote, New Oncology Trials, Regulatory Update]",
		        "[Cardiology Workshop, Digital Health Panel]", "[Closing Session]"};
		assertEquals(expected.length, tabs.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(day(i, "EEE, MMM d"), ((TextView) tabs.getChildAt(i)).getText().toString());
			click(tabs.getChildAt(i));
			assertEquals(expected[i], titles(list(pages.getFragmentAtPosition(i))));
		}

		ListView tomorrow = list(pages.getFragmentAtPosition(1));
		tomorrow.performItemClick(row(tomorrow, 0), 0, tomorrow.getItemIdAtPosition(0));
		Activity details = settle();
		assertTrue(details instanceof EventDetailsActivity);
		assertEquals("Cardiology Workshop", text(details.getWindow().getDecorView(), R.id.eventTitleTextView));
		assertEquals(day(1, "EEEE MMMM d"), text(details.getWindow().getDecorView(), R.id.eventDayTextView));
		assertEquals("9:00 AM - 10:30 AM", text(details.getWindow().getDecorView(), R.id.eventTimeTextView));
		assertEquals("Lab bench 3, Room 2", text(details.getWindow().getDecorView(), R.id.eventLocationTextView));
	}

	@Test
	public void searchFindsEventsByPartOfTheirTitle() {
		startToDrawer();
		open(new Intent(top(), WhatsOnNowFragmentActivity.class), -1);
		settle();
		((WhatsOnNowFragmentActivity) top()).launchSearchView();
		Activity search = settle();
		assertTrue(search instanceof EventSearchActivity);
		ListView list = (ListView) search.findViewById(R.id.listView);
		EditText field = (EditText) search.findViewById(R.id.searchEditText);

		field.setText("keyn");
		settle();
		assertEquals("[Opening Keynote]", titles(list));
		field.setText("xyz");
		settle();
		assertEquals("[]", titles(list));
		assertEquals("No results", text((View) list.getParent(), R.id.listEmptyTitle));
	}

	@Test
	public void myScheduleListsTheUsersEventsWithTheirDaysAfterLogin() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		tapDrawerItem(drawer, "My Schedule");
		assertSame(drawer, logIn("anna", "anna2014"));
		Fragment schedule = content(drawer);
		assertTrue(schedule instanceof MyScheduleListFragment);
		// Globals keeps My Schedule on the device (MYSCHEDULE_TYPE local): the login brings none.
		assertEquals("Your schedule is empty", text((View) list(schedule).getParent(), R.id.listEmptyTitle));

		for (String eventId : new String[] {"E4", "E1"}) {
			new MySchedule(new JSONObject().put("myScheduleId", "M" + eventId).put("objectId", eventId)
			        .put("objectType", "Event"), "MySchedules").save();
		}
		tapDrawerItem(drawer, "Events");
		tapDrawerItem(drawer, "My Schedule");
		ListView list = list(content(drawer));
		assertEquals("[Opening Keynote, Cardiology Workshop]", titles(list));
		assertEquals(day(1, "EEEE MMMM d") + " 9:00 AM - 10:30 AM", text(row(list, 1), R.id.eventRowScheduledTime));
	}

	private static Fragment content(MainDrawerActivity drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listView);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(text(row(list, i), R.id.eventRowTitle));
		}
		return titles.toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The day that is days after today, in that pattern. */
	private static String day(int days, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + days * DAY));
	}

	private Activity tapDrawerItem(MainDrawerActivity drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DrawerItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return settle();
			}
		}
		throw new AssertionError("no drawer item " + title);
	}
}
