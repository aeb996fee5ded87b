/*
 * Keeps EventsViewPagerFragment's tab-and-pager layout and view lookup but replaces its pages.
 * bindContents builds a two-fragment list and gives that same list to both the page adapter and
 * the tab adapter.
 */
package com.dralatix.conference.event.myschedule;

import com.dralatix.conference.event.EventsViewPagerFragment;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.qmactivity.QMFragment;

import java.util.ArrayList;

/**
 * The QuickMeetings component: My Schedule, then my meetings, as two fixed tabs over a pager.
 */
public class MyScheduleAndMeetingsPagerFragment extends EventsViewPagerFragment {

	@Override
	protected void bindContents() {
		// Insertion order is tab order. The meetings list gets this component's arguments, so its
		// empty text can name the component.
		ArrayList<QMFragment> listOfFragment = new ArrayList<QMFragment>();
		// The tab adapter labels this page My Schedule; the meetings fragment gets the Meetings
		// label.
		listOfFragment.add(new MyScheduleListFragment());
		MyMeetingsListFragment meetings = new MyMeetingsListFragment();
		meetings.setArguments(getArguments());
		listOfFragment.add(meetings);
		setAdapters(new MyScheduleAndMeetingPagerAdapter(getChildFragmentManager(), listOfFragment),
				new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(getArguments()), listOfFragment));
	}
}
