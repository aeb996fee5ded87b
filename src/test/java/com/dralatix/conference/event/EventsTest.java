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

import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.testsupport.AppTestCase;
import com.viewpagerindicator.swipey.FixedTabsView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The events jobs over the local server's events: E1 runs from 30 minutes ago to 30 minutes from
 * now, E2 starts in 60 and E3 in 300 minutes, E4 and E5 are tomorrow, E6 the day after. The app
 * and the server both read the local time, so each test runs in a time zone where it is about
 * noon: no event then crosses midnight.
 */
public class EventsTest extends AppTestCase {

	private static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void runAtNoon() {
		placeNowAtNoon();
	}

	@Test
	public void whatsOnNowListsTheEventsOfItsWindowOnly() {
		// Components.xml gives the component a window of 30 minutes.
		MainDrawerActivity drawer = startToDrawer();
		assertEquals("[Opening Keynote]", titles(list(content(drawer))));
	}

	@Test
	public void eventsPagerHasATabPerDayWithItsEventsAndATapOpensTheDetails() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Events");
		View view = content(drawer).getView();
		ViewGroup tabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
		EventFragmentPagerAdapter pages = (EventFragmentPagerAdapter) ((ViewPager) view.findViewById(R.id.pager)).getAdapter();
		String[] expected = {"[Opening Keynote, New Oncology Trials, Regulatory Update]",
		        "[Cardiology Workshop, Digital Health Panel]", "[Closing Session]"};
		assertEquals(expected.length, tabs.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(day(i, "EEE, MMM d"), text(tabs.getChildAt(i)));
			click(tabs.getChildAt(i));
			assertEquals(expected[i], titles(list(pages.getFragmentAtPosition(i))));
		}

		ListView tomorrow = list(pages.getFragmentAtPosition(1));
		Activity details = tapRow(tomorrow, 0);
		assertTrue(details instanceof EventDetailsActivity);
		assertEquals("Cardiology Workshop", text(details.findViewById(R.id.eventTitleTextView)));
		assertEquals(day(1, "EEEE MMMM d"), text(details.findViewById(R.id.eventDayTextView)));
		assertEquals("9:00 AM - 10:30 AM", text(details.findViewById(R.id.eventTimeTextView)));
		assertEquals("Lab bench 3, Room 2", text(details.findViewById(R.id.eventLocationTextView)));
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
		assertEquals("No results", text(((View) list.getParent()).findViewById(R.id.listEmptyTitle)));
	}

	@Test
	public void myScheduleListsTheUsersEventsWithTheirDaysAfterLogin() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "My Schedule");
		assertSame(drawer, logIn("anna", "anna2014"));
		Fragment schedule = content(drawer);
		assertTrue(schedule instanceof MyScheduleListFragment);
		// Globals keeps My Schedule on the device (MYSCHEDULE_TYPE local): the login brings none.
		assertEquals("Your schedule is empty", text(((View) list(schedule).getParent()).findViewById(R.id.listEmptyTitle)));

		for (String eventId : new String[] {"E4", "E1"}) {
			new MySchedule(new JSONObject().put("myScheduleId", "M" + eventId).put("objectId", eventId)
			        .put("objectType", "Event"), "MySchedules").save();
		}
		tapInDrawer(drawer, "Events");
		tapInDrawer(drawer, "My Schedule");
		ListView list = list(content(drawer));
		assertEquals("[Opening Keynote, Cardiology Workshop]", titles(list));
		assertEquals(day(1, "EEEE MMMM d") + " 9:00 AM - 10:30 AM", text(row(list, 1).findViewById(R.id.eventRowScheduledTime)));
	}

	private static String titles(ListView list) {
		return texts(list, R.id.eventRowTitle).toString();
	}

	/** The day that is days after today, in that pattern. */
	private static String day(int days, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + days * DAY));
	}
}
