package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

/**
 * The QuickMeetings component: My Schedule, then my meetings, as two fixed tabs over a pager.
 */
public class MyScheduleAndMeetingsPagerFragment extends QMFragment {

	protected ViewPager mViewPager;
	protected FragmentPagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
	private FixedTabsView mFixedTabs;

	@Override
	protected void styleViews() {}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tabs_fixed_pager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mViewPager = (ViewPager) mView.findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) mView.findViewById(R.id.fixed_tabs);
		bindContents();
		return mView;
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// Insertion order is tab order. The meetings list gets this component's arguments, so its
		// empty text can name the component.
		ArrayList<QMFragment> listOfFragment = new ArrayList<QMFragment>();
		listOfFragment.add(new MyScheduleListFragment());
		listOfFragment.add(MyMeetingsListFragment.newInstance(getArguments()));

		mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(getChildFragmentManager(), listOfFragment);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mPagerAdapter);

		mFixedTabsAdapter = new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(getArguments()), listOfFragment);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
	}
}
