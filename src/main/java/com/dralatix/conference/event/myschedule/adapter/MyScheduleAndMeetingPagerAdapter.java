/*
 * Pager adapter over the caller's fragment list, which is held, not copied. Position i returns the
 * i-th fragment instance itself, and the count is the list's size.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dralatix.qmactivity.QMFragment;

import java.util.ArrayList;

/**
 * One page per fragment of the caller's list, in list order.
 */
public class MyScheduleAndMeetingPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<QMFragment> mListOfFragment;

	public MyScheduleAndMeetingPagerAdapter(FragmentManager fm, ArrayList<QMFragment> listOfFragment) {
		super(fm);
		mListOfFragment = listOfFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for an item only when the manager holds no fragment for that
		// position yet.
		return mListOfFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListOfFragment.size();
	}

}
