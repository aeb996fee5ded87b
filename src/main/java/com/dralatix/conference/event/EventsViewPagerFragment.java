/*
 * Events component screen: a pager with one page per event date and a fixed tab strip above it.
 * onCreateView takes the inflated layout from the parent, finds the pager and the tabs, and then
 * calls bindContents. bindContents builds the page adapter and the tab adapter from one date list,
 * so page i and tab i show the same day. Subclasses override bindContents to put other pages into
 * the same layout through setAdapters.
 */
package com.dralatix.conference.event;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.event.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.event.adapter.EventFragmentPagerAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Event;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

/**
 * The Events component: one fixed tab per event day over a pager of that day's events.
 */
public class EventsViewPagerFragment extends QMFragment {

	private ViewPager mViewPager;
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
		// Both views are found before this call, because setAdapters uses them.
		bindContents();
		return mView;
	}

	@Override
	protected void bindContents() {
		// The pager and the tabs share this list, one entry per day. No track: every event of the day.
		ArrayList<String> eventDates = Event.getEventDates();
		setAdapters(new EventFragmentPagerAdapter(getChildFragmentManager(), eventDates, null),
				new EventFixedTabsAdapter(getLayoutInflater(getArguments()), eventDates));
	}

	/**
	 * Both views must already be found, so subclasses call this from bindContents or later. The
	 * tab strip is linked to the pager last, after both have their adapters.
	 */
	protected void setAdapters(PagerAdapter pagerAdapter, TabsAdapter tabsAdapter) {
		mViewPager.setAdapter(pagerAdapter);
		mFixedTabs.setAdapter(tabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
	}
}
