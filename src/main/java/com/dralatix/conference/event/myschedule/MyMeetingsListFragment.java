package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.database.MergeCursor;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.event.myschedule.adapter.MeetingRowCursorAdapter;
import com.dralatix.conference.facetime.FaceTimeListFragment;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;

/**
 * The meetings the user owns or has accepted, followed by the invitations still waiting for an
 * answer. Loading and the empty text are those of the FaceTime meetings list; rows open nothing.
 */
public class MyMeetingsListFragment extends FaceTimeListFragment {

	@Override
	public Cursor getLoaderContents() {
		String attendeeId = User.getUserAttendeeId();
		return new MergeCursor(new Cursor[] { Meeting.getAllOwnedMeetingsByOwnerId(attendeeId),
				Meeting.getMeetingInvitesForAttendee(attendeeId) });
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new MeetingRowCursorAdapter(mContext, data, getRowLayout());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}
}
