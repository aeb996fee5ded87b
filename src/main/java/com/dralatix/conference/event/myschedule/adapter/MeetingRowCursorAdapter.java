package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Binds a meeting row: day and time, title, "Pending" for an invitation not yet answered, and
 * location. The view fields hold the row bound last, for styleContents.
 */
public class MeetingRowCursorAdapter extends QMCursorAdapter {

	private TextView mTimeTextView = null;
	private TextView mTitleTextView = null;
	private TextView mStatusTextView = null;
	private TextView mLocationTextView = null;

	public MeetingRowCursorAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout, true, false);
	}

	@Override
	protected void bindContents(View convertView, Context context, Cursor cursor) {
		mTimeTextView = (TextView) convertView.findViewById(R.id.facetimeRowTime);
		mTitleTextView = (TextView) convertView.findViewById(R.id.facetimeRowTitle);
		mStatusTextView = (TextView) convertView.findViewById(R.id.facetimeRowCompany);
		mLocationTextView = (TextView) convertView.findViewById(R.id.facetimeRowLocation);

		Meeting meeting = new Meeting(cursor);
		String date = DateTimeExtensions.formatDateString(meeting.getString(Meeting.MeetingDate), "EEEE MMMM d");
		String startTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.StartTime));
		String endTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.EndTime));
		TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
		TextUtility.setText(mTitleTextView, meeting.getString(Meeting.Title));
		// Only the invitations query marks its rows with isInvite 1.
		TextUtility.setText(mStatusTextView, meeting.getInt(Meeting.IsInvite) == 1
				? L.getString(context, L.LABEL_PENDING, R.string.LABEL_PENDING) : "");
		TextUtility.setText(mLocationTextView, meeting.getString(Meeting.Location));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mStatusTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
	}

}
