/*
 * Hosts two tabs in a ViewPager with fixed tabs: the FaceTime meetings list, and the invitations
 * and responses list. It also runs a two-step server sync. performFaceTimeUpdate, run on start and
 * from the refresh menu item, fetches appointments. After that request succeeds or fails,
 * getFaceTimeFromWebservice fetches FaceTime schedules. When the schedules request finishes, a
 * refresh Bundle is posted on the Otto bus, and the child list fragments reload when they receive
 * it. Every change to progress-bar visibility rebuilds the options menu, so the refresh item is
 * hidden while a request is loading.
 */
package com.dralatix.conference.facetime;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.FaceTimeModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

public class FaceTimePagerFragment extends QMFragment{

	protected ViewPager mViewPager;
	protected FragmentPagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
    private FixedTabsView mFixedTabs;
    /**
     * Holds the child fragments in tab order, and the pager and tab adapters share the same list.
     * It is cleared before being refilled, so recreating the view does not duplicate tabs.
     */
    private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();
	
	public static FaceTimePagerFragment newInstance(Bundle args){
		FaceTimePagerFragment frag = new FaceTimePagerFragment();
		if(null != args){
			frag.setArguments(args);		
		}
		return frag;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not be called and the refresh and invite
		// items would not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A sync starts each time the fragment starts, not only on first creation.
		performFaceTimeUpdate();
	}
	
	@Override
	protected void styleViews() {}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tabs_fixed_pager;
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      
		MenuItem refreshMItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE,
				L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)))
				.setIcon(R.drawable.button_refresh);
		MenuItemCompat.setShowAsAction(refreshMItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		// Through getMenuItemIsVisible, the refresh item is hidden while the progress bar is
		// shown.
		refreshMItem.setVisible(getMenuItemIsVisible(refreshMItem.getItemId()));
        
		MenuItem newFaceTimeItem = menu.add(Menu.NONE, R.id.new_facetime, Menu.NONE,
				L.getString(L.BUTTON_INVITE_TO_FACETIME, getString(R.string.BUTTON_INVITE_TO_FACETIME)))
				.setIcon(R.drawable.button_meetings);
		MenuItemCompat.setShowAsAction(newFaceTimeItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		newFaceTimeItem.setVisible(getMenuItemIsVisible(newFaceTimeItem.getItemId()));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both items handled here return true. Any other item is passed to the superclass, which
		// decides the result.
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.refresh: {
				performFaceTimeUpdate();
				break;
			}
			case R.id.new_facetime: {
				// The new-FaceTime screen is launched with no arguments.
				launchDetailsActivity(null, "FaceTimeNew");
				break;
			}
			default: {
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		boolean isVisible;
		switch (itemId) {
		case R.id.refresh:
			// Hiding refresh while loading prevents a second sync from being started on top of a
			// running one.
			isVisible = !isLoadingProgressBarVisible();
			break;
		default:
			isVisible = super.getMenuItemIsVisible(itemId);
			break;
		}
		return isVisible;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The superclass inflates the layout from getFragmentLayout. The pager and tabs must be
		// found before bindContents, which uses them.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mViewPager = (ViewPager)mView.findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView)mView.findViewById(R.id.fixed_tabs);
		bindContents();
		return mView;
	}
	@Override
	protected void bindContents() {
		super.bindContents();
		// Clearing first keeps the list at exactly two fragments, even when bindContents runs
		// again.
		mListOfFragment.clear();
		mListOfFragment.add(FaceTimeListFragment.newInstance(null));
		mListOfFragment.add(FaceTimeInvitationsAndResponseListFragment.newInstance(null));
		
		mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(getChildFragmentManager(),mListOfFragment);
		// With two pages, a limit of 2 keeps both child fragments alive while either page is
		// shown.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mPagerAdapter);
		
		// The tab adapter receives the same fragment list, so tabs line up with pages by index.
		mFixedTabsAdapter = new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(getArguments()),mListOfFragment);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
		
		//if we have only one item in the list, lets not display the tabs...
		if(mPagerAdapter.getCount() <= 1){
			// With the two fragments added above the count is 2, so this branch does not run and
			// the tabs stay visible.
			TextUtility.setTextVisibility(mFixedTabs, View.GONE);
		}
	}
	   
	public void performFaceTimeUpdate(){
		// When the device is offline nothing happens: no progress bar is shown and no refresh is
		// posted.
		if(ActivityUtility.isOnlineForAction(mContext)){
			setLoadingProgressBarVisible(true);
			JSONRPCWebService ws = new JSONRPCWebService(getQuickMeetingFactoryCallback());
			// The callback from getQuickMeetingFactoryCallback chains on to the schedules request.
			FaceTimeModule.getMyAppointment(ws);
		}
	}
	protected WebServiceCallbackAdapter getQuickMeetingFactoryCallback(){
		return new WebServiceCallbackAdapter(){
			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> models, Bundle params) {
				// The schedules fetch runs on success or failure, so a failed appointment request
				// still leads to a schedule sync and a list refresh.
				getFaceTimeFromWebservice();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle params) {
				getFaceTimeFromWebservice();
			}
		};
	}
	
	protected void getFaceTimeFromWebservice() {
		// Keeps the progress bar shown across the hand-off from the first request to the second.
		setLoadingProgressBarVisible(true);
		JSONRPCWebService ws = new JSONRPCWebService(getFaceTimeWebserviceCallback());
		FaceTimeModule.getMyFaceTimeSchedules(ws);
	}
	private WebServiceCallback getFaceTimeWebserviceCallback() {
		return new WebServiceCallbackAdapter() {

			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> models, Bundle params) {
				// The progress bar is hidden, which also re-enables refresh, before the lists are
				// told to reload.
				setLoadingProgressBarVisible(false);
				// Otto delivers events on the posting thread, so posting from the UI thread lets
				// subscribers restart their loaders there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Bundle extras = new Bundle();
						extras.putBoolean(QMBundleKeys.OTTO_REFRESH, true);
						QPOttoBus.getInstance().post(extras);
					}
				});
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle params) {
				// A failed schedules request still posts a refresh, so the lists reload from
				// whatever data is stored locally.
				setLoadingProgressBarVisible(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Bundle extras = new Bundle();
						extras.putBoolean(QMBundleKeys.OTTO_REFRESH, true);
						QPOttoBus.getInstance().post(extras);
					}
				});
			}
			
		};
	}
	
	@Override
	public void setLoadingProgressBarVisible(boolean visible) {
		super.setLoadingProgressBarVisible(visible);
		// Rebuilding the menu makes getMenuItemIsVisible run again, so refresh visibility follows
		// the loading state.
		invalidateOptionsMenu();
	}
}
