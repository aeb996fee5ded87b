/*
 * Runs the events screens against the local server's events at a placed noon. It covers the
 * what's-on-now list, the day-tabbed events pager and its details screen, the search opened by the
 * drawer's search key, and adding and removing an event in My Schedule. runAtNoon fixes the clock
 * before each test, and every expected list depends on that. titles joins a list's row titles into
 * one string. toggleMySchedule drives the details' menu action and goes back, so later checks see
 * the change in the lists.
 */
package com.dralatix.conference.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;
import com.viewpagerindicator.swipey.FixedTabsView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

/**
 * The events jobs over the local server's events: E1 runs from 30 minutes ago to 30 minutes from
 * now, E2 starts in 60 and E3 in 300 minutes, E4 and E5 are tomorrow, E6 the day after. The app
 * and the server both read the local time, so each test runs in a time zone where it is about
 * noon: no event then crosses midnight.
 */
public class EventsTest extends AppTestCase {

	@Before
	public void runAtNoon() {
		placeNowAtNoon();
	}

	@Test
	public void whatsOnNowListsTheEventsOfItsWindowOnly() {
		// Components.xml gives the component a window of 30 minutes.
		MainDrawerActivity drawer = startToDrawer();
		// Only E1 falls inside the 30-minute window; E2 starts in 60 minutes, past it.
		assertEquals("[Opening Keynote]", titles(list(content(drawer))));

		// Its own screen keeps one list when rotated.
		ActivityController<WhatsOnNowFragmentActivity> rotated = Robolectric.buildActivity(WhatsOnNowFragmentActivity.class,
		        new Intent(drawer, WhatsOnNowFragmentActivity.class)).setup().recreate();
		settle();
		assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
		rotated.pause().stop().destroy();
	}

	@Test
	public void eventsPagerHasATabPerDayWithItsEventsAndATapOpensTheDetails() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Events");
		View view = content(drawer).getView();
		ViewGroup tabs = (FixedTabsView) view.findViewById(R.id.fixed_tabs);
		EventFragmentPagerAdapter pages = (EventFragmentPagerAdapter) ((ViewPager) view.findViewById(R.id.pager)).getAdapter();
		// One tab per day: today lists E1 to E3 in start order, tomorrow E4 and E5, and the day
		// after E6.
		String[] expected = {"[Opening Keynote, New Oncology Trials, Regulatory Update]",
		        "[Cardiology Workshop, Digital Health Panel]", "[Closing Session]"};
		assertEquals(expected.length, tabs.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(day(i, "EEE, MMM d"), text(tabs.getChildAt(i)));
			// The tab is clicked to select its page before that page's fragment is asked for its
			// list.
			click(tabs.getChildAt(i));
			assertEquals(expected[i], titles(list(pages.getFragmentAtPosition(i))));
		}

		ListView tomorrow = list(pages.getFragmentAtPosition(1));
		Activity details = tapRow(tomorrow, 0);
		assertTrue(details instanceof EventDetailsActivity);
		assertEquals("Cardiology Workshop", text(details.findViewById(R.id.eventTitleTextView)));
		// The details use the long date form EEEE MMMM d, while the tabs use EEE, MMM d. Both come
		// from day, so the day offset and the pattern decide the expected text.
		assertEquals(day(1, "EEEE MMMM d"), text(details.findViewById(R.id.eventDayTextView)));
		assertEquals("9:00 AM - 10:30 AM", text(details.findViewById(R.id.eventTimeTextView)));
		assertEquals("Lab bench 3, Room 2", text(details.findViewById(R.id.eventLocationTextView)));
	}

	@Test
	public void theDrawersSearchKeyOpensTheSearchThatFindsEventsByPartOfTheirTitle() {
		MainDrawerActivity drawer = startToDrawer();
		drawer.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Activity search = settle();
		assertTrue(search instanceof EventSearchActivity);
		ListView list = (ListView) search.findViewById(R.id.listView);
		EditText field = (EditText) search.findViewById(R.id.searchEditText);

		// The lower-case keyn still finds Keynote, so matching ignores case and accepts part of a
		// title. xyz matches nothing, and the empty view's title under the list's parent reads No
		// results.
		field.setText("keyn");
		settle();
		assertEquals("[Opening Keynote]", titles(list));
		field.setText("xyz");
		settle();
		assertEquals("[]", titles(list));
		assertEquals("No results", text(((View) list.getParent()).findViewById(R.id.listEmptyTitle)));
	}

	@Test
	public void anEventAddedFromItsDetailsShowsInMyScheduleWithItsMarkerUntilTakenOut() {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "My Schedule");
		// My Schedule needs a login; afterwards the drawer is in front again with the empty
		// schedule.
		assertSame(drawer, logIn("anna", "anna2014"));
		assertEquals("Your schedule is empty", text(((View) list(content(drawer)).getParent()).findViewById(R.id.listEmptyTitle)));

		tapInDrawer(drawer, "Events");
		View view = content(drawer).getView();
		click(((ViewGroup) view.findViewById(R.id.fixed_tabs)).getChildAt(1));
		ListView tomorrow = list(((EventFragmentPagerAdapter) ((ViewPager) view.findViewById(R.id.pager)).getAdapter()).getFragmentAtPosition(1));
		View unscheduled = row(tomorrow, 0);
		// E4 is not scheduled yet, so its marker is invisible, which still keeps its space in the
		// row.
		assertEquals(View.INVISIBLE, unscheduled.findViewById(R.id.eventMyScheduleInd).getVisibility());
		Activity details = tapRow(tomorrow, 0);
		assertEquals("Hands-on session.", text(details.findViewById(R.id.eventDescriptionTextView)));
		toggleMySchedule(details, "Add to My Schedule");
		assertEquals(View.VISIBLE, row(tomorrow, 0).findViewById(R.id.eventMyScheduleInd).getVisibility());
		// A row view bound before, as the list reuses them, shows the marker too.
		View recycled = tomorrow.getAdapter().getView(0, unscheduled, tomorrow);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.eventMyScheduleInd).getVisibility());

		tapInDrawer(drawer, "My Schedule");
		ListView schedule = list(content(drawer));
		// The schedule groups by day: a header row with the long date comes first, which is why
		// the event itself is row 1.
		assertEquals(Arrays.asList(day(1, "EEEE MMMM d"), "Cardiology Workshop"), texts(schedule, R.id.eventRowTitle));
		assertEquals("9:00 AM - 10:30 AM", text(row(schedule, 1).findViewById(R.id.eventRowScheduledTime)));
		toggleMySchedule(tapRow(schedule, 1), "Remove from My Schedule");
		// Removing the only event leaves no rows, not even the day header.
		assertEquals(0, list(content(drawer)).getAdapter().getCount());
	}

	/** Taps the details' My Schedule action, which has that title, and goes back. */
	private void toggleMySchedule(Activity details, String title) {
		Menu menu = new RoboMenu(details);
		// onCreateOptionsMenu is called by hand to read the action's title, which tells whether
		// the event is already in the schedule.
		details.onCreateOptionsMenu(menu);
		assertEquals(title, menu.findItem(R.id.my_schedule).getTitle().toString());
		shadowOf(details).clickMenuItem(R.id.my_schedule);
		// finish plus settle returns to the list behind, which must then show the change.
		details.finish();
		settle();
	}

	private static String titles(ListView list) {
		return texts(list, R.id.eventRowTitle).toString();
	}
}
