package com.dralatix.conference.event.myschedule;

import android.database.Cursor;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.event.WhatsOnNowListFragment;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;

/**
 * The My Schedule component: the events in the user's MySchedules, over several days, so each
 * row shows its date. The drawer asks for a login first (QMComponent.isLoginRequired).
 */
public class MyScheduleListFragment extends WhatsOnNowListFragment {

	@Override
	public Cursor getLoaderContents() {
		return Event.getMyScheduleEvents();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		String title = L.getString(mContext, L.LABEL_EMPTY_MY_SCHEDULE_TITLE, R.string.LABEL_EMPTY_MY_SCHEDULE_TITLE);
		String subtext = L.getString(mContext, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE);
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_my_schedule, title, subtext);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		EventRowCursorAdapter adapter = new EventRowCursorAdapter(mContext, data, getRowLayout());
		adapter.setShowDate(true);
		return adapter;
	}
}
