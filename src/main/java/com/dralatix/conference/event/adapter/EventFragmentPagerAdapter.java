/*
 * Drives a view pager with one EventPagerFragment per date in eventDates, each built for the
 * shared track name, and titles each page with its date. Fragments made by getItem are recorded by
 * position so getFragmentAtPosition can hand them back.
 */
package com.dralatix.conference.event.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralatix.conference.event.EventPagerFragment;
import com.dralatix.qmactivity.QMFragmentPagerAdapter;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class EventFragmentPagerAdapter extends FragmentPagerAdapter implements
		QMFragmentPagerAdapter {
	private ArrayList<String> eventDates;
	private Map<Integer, Fragment> mapOfFragments = new Hashtable<Integer, Fragment>();
	private String mTrackName;

	public EventFragmentPagerAdapter(FragmentManager fm,
			ArrayList<String> eventDates, String trackName) {
		super(fm);
		this.eventDates = eventDates;
		mTrackName = trackName;
	}

	@Override
	public void clearContents() {
		// This empties the very list passed to the constructor, so the caller's list becomes empty
		// too and getCount drops to 0.
		eventDates.clear();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getFragmentAtPosition(int position) {
		return mapOfFragments.get(position);
	}

	@Override
	public int getCount() {
		return eventDates.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DateTimeExtensions.formatDateString(eventDates.get(position),
				"EEE, MMM d");
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = EventPagerFragment.newInstance(eventDates.get(position), mTrackName);
		// FragmentPagerAdapter calls getItem only when it has no fragment for that position yet. A
		// fragment restored by the FragmentManager is therefore not recorded here, and
		// getFragmentAtPosition returns null for it.
		mapOfFragments.put(position, frag);
		return frag;
	}

}
