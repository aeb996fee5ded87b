/*
 * One day's page of the events pager, which lists the events whose date matches the date string
 * stored in its arguments. Its rows and tap behaviour come from WhatsOnNowListFragment.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

/**
 * One page of the events pager: the events of one day. Rows and taps are those of the "what's on
 * now" list.
 */
public class EventPagerFragment extends WhatsOnNowListFragment {

	private static final String EVENT_DATE = "eventDate";

	/**
	 * The pager adapter hands on its track name, which the Events component leaves null.
	 */
	public static Fragment newInstance(String eventDate, String trackName) {
		EventPagerFragment frag = new EventPagerFragment();
		Bundle args = new Bundle();
		args.putString(EVENT_DATE, eventDate);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A session added to My Schedule or taken out on its details screen changes its marker.
		refresh();
	}

	@Override
	public Cursor getLoaderContents() {
		// The arguments are set only by newInstance, so the fragment must be created through it.
		// The date string goes to the query unchanged.
		return Event.getEventsByDate(getArguments().getString(EVENT_DATE));
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// When the day has no events, the list shows the localised no-events label, falling back
		// to the string resource.
		setListAdapter(mLoaderHelper.getAdapter(), L.getString(mContext, L.LABEL_NO_EVENTS, R.string.LABEL_NO_EVENTS));
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
}
