package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.event.myschedule.adapter.MeetingRowCursorAdapter;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;

/**
 * The meetings the user owns or has accepted, followed by the invitations still waiting for an
 * answer.
 */
public class MyMeetingsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

	public static MyMeetingsListFragment newInstance(Bundle args) {
		MyMeetingsListFragment frag = new MyMeetingsListFragment();
		if (null != args) {
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public Cursor getLoaderContents() {
		String attendeeId = User.getUserAttendeeId();
		return new MergeCursor(new Cursor[] { Meeting.getAllOwnedMeetingsByOwnerId(attendeeId),
				Meeting.getMeetingInvitesForAttendee(attendeeId) });
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		String componentTitle = qComponent != null ? qComponent.getTitle() : null;
		String emptyListTitle = L.formatWithLocalizedKey(mContext, L.LABEL_EMPTY_MEETINGS, R.string.LABEL_EMPTY_MEETINGS);
		String emptyListBody = L.formatWithLocalizedKey(mContext, L.ALERT_NO_MEETINGS_MESSAGE, R.string.ALERT_NO_MEETINGS_MESSAGE);
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_my_schedule, L.format(emptyListTitle, !TextUtils.isEmpty(componentTitle) ? componentTitle : ""), emptyListBody);
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new MeetingRowCursorAdapter(mContext, data, getRowLayout());
	}

	@Override
	protected int getRowLayout() {
		return R.layout.facetime_row;
	}
}
