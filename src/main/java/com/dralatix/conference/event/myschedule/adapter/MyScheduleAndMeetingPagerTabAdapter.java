/*
 * Tab adapter that labels each tab by the type of the fragment at the same position in the shared
 * list. Every getView call inflates a new tab_fixed button without a parent and sets a localised
 * label, falling back to the string resource.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.facetime.FaceTimeInvitationsAndResponseListFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

/**
 * One tab per page, labelled after the page's list: My Schedule, Invitations, or Meetings for the
 * meeting lists.
 */
public class MyScheduleAndMeetingPagerTabAdapter implements TabsAdapter {

	private LayoutInflater inflater;
	private ArrayList<QMFragment> mListOfFragment;

	public MyScheduleAndMeetingPagerTabAdapter(LayoutInflater inflater, ArrayList<QMFragment> listOfFragment) {
		this.inflater = inflater;
		mListOfFragment = listOfFragment;
	}

	@Override
	public View getView(int position) {
		ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
		QMFragment fragment = mListOfFragment.get(position);
		// Only these two types get their own labels. Every other fragment in the list falls to
		// Meetings.
		if (fragment instanceof MyScheduleListFragment) {
			tab.setText(L.getString(inflater.getContext(), L.LABEL_MY_SCHEDULE, R.string.LABEL_MY_SCHEDULE));
		} else if (fragment instanceof FaceTimeInvitationsAndResponseListFragment) {
			tab.setText(L.getString(inflater.getContext(), L.LABEL_INVITES_TITLE, R.string.LABEL_INVITES_TITLE));
		} else {
			tab.setText(L.getString(inflater.getContext(), L.LABEL_MEETINGS, R.string.LABEL_MEETINGS));
		}
		return tab;
	}

}
