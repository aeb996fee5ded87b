/*
 * Builds a two-page game pager, with an instruction web page and a leaderboard web page shown in a
 * ViewPager under a fixed tab strip. onCreateView inflates the layout from getFragmentLayout,
 * finds the pager and tab views, and then calls bindContents, which needs both views to be found
 * first. The pages are collected in mListOfFragment, and the pager adapter and the tab adapter are
 * both given that same list.
 */
package com.dralatix.conference.game;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.model.GameText;
import com.dralatix.utility.TextUtility;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;

import java.util.ArrayList;

public class GamePagerFragment extends QMFragment {

	protected ViewPager mViewPager;
	protected FragmentPagerAdapter mPagerAdapter;
	private TabsAdapter mFixedTabsAdapter;
	private FixedTabsView mFixedTabs;
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();

	/**
	 * Arguments are attached only when a bundle is given, so passing null leaves the fragment with
	 * no arguments.
	 */
	public static GamePagerFragment newInstance(Bundle args) {
		GamePagerFragment frag = new GamePagerFragment();
		if (args != null) {
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.tabs_fixed_pager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);

		mViewPager = (ViewPager)mView.findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) mView.findViewById(R.id.fixed_tabs);

		bindContents();

		return mView;
	}

	/**
	 * Initialize the instruction and leaderboard web fragments, then set up the Pager Adapter and tabs
	 */
	@Override
	protected void bindContents() {
		super.bindContents();
		String gameInstruction = GameText.getGameTextStringByKey("gameInstruction");
		// The instruction page's content is the game text stored under the gameInstruction key,
		// passed as the last argument of the web bundle.
		Bundle gameInstructionBundle = QMWebActivity.setBundleForQMWebActivity(false,false, false, false, null, null, gameInstruction);
		mListOfFragment.add(QMWebFragment.newInstance(gameInstructionBundle));

		Bundle leaderboardBundle = QMWebActivity.setBundleForQMWebActivity(false,false, false, false, null, null, null);
		// The leaderboard page gets no content string; this flag is the only thing that sets it
		// apart from the instruction bundle.
		leaderboardBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LEADERBOARD, true);
		mListOfFragment.add(QMWebFragment.newInstance(leaderboardBundle));

		// The child fragment manager is used because the pages are nested inside this fragment.
		mPagerAdapter = new MyScheduleAndMeetingPagerAdapter(getChildFragmentManager(), mListOfFragment);
		mViewPager.setAdapter(mPagerAdapter);

		mFixedTabsAdapter = new GameFragmentPagerTabAdapter(getLayoutInflater(getArguments()), mListOfFragment);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		// The tabs are linked to the pager after both adapters are set.
		mFixedTabs.setViewPager(mViewPager);

		// With one page or none, the tab strip is hidden, because there is nothing to switch
		// between.
		if (mPagerAdapter.getCount() <= 1) {
			TextUtility.setTextVisibility(mFixedTabs, View.GONE);
		}
	}
}
