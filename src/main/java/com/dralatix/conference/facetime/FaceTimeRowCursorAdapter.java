/*
 * List adapter that fills one row per cursor record of meetings with a time range, title, company
 * and location, and labels section headers with a formatted date. bindContents finds the row's
 * views, stores them in fields and fills them from a Meeting built on the cursor. styleContents
 * styles whatever views the last bindContents stored in those fields.
 */
package com.dralatix.conference.facetime;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class FaceTimeRowCursorAdapter extends QMCursorAdapter {

	/* View Pointers */
	private TextView mTimeTextView = null;
	/**
	 * These fields hold the views of the most recently bound row and are replaced on every
	 * bindContents call.
	 */
	private TextView mTitleTextView = null;
	private TextView mCompanyTextView = null;
	private TextView mLocationTextView = null;

	public FaceTimeRowCursorAdapter(Context context, Cursor cursor, int layout,
			boolean autoRequery, boolean allowItemClick) {
		super(context, cursor, layout, autoRequery, allowItemClick);
	}

	@Override
	protected void bindContents(View convertView, Context context,
			Cursor cursor) {

		mTimeTextView = (TextView) convertView
				.findViewById(R.id.facetimeRowTime);
		mTitleTextView = (TextView) convertView
				.findViewById(R.id.facetimeRowTitle);
		mCompanyTextView = (TextView) convertView
				.findViewById(R.id.facetimeRowCompany);
		mLocationTextView = (TextView) convertView
				.findViewById(R.id.facetimeRowLocation);

		Meeting meeting = new Meeting(cursor);

		String startTime, endTime;
		// Request and Meeting rows show contact details and are made unselected and not clickable.
		// Any other activityType shows the type name as the title with blank company and location,
		// and is made selected and clickable.
		if (Meeting.FACETIME_STATUS.Request.name().equals(
				meeting.getString("activityType"))
				|| Meeting.FACETIME_STATUS.Meeting.name().equals(
						meeting.getString("activityType"))) {
			startTime = DateTimeExtensions.formatTime(meeting
					.getLong("startTime"));
			endTime = DateTimeExtensions.formatTime(meeting
					.getLong("endTime"));

			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
			String name = meeting.getString("name");
			if (!TextUtils.isEmpty(name)) {
				// Pending requests get the prefix only when they have a non-empty name.
				if (Meeting.FACETIME_STATUS.Request.name().equals(meeting.getString("activityType"))) {
					name = "Request Pending: " + name;
				}
			}
			TextUtility.setText(mTitleTextView, name);

			TextUtility.setText(mCompanyTextView,
					meeting.getString("company"));
			TextUtility.setText(mLocationTextView,
					meeting.getString("location"));

			convertView.setSelected(false);
			convertView.setClickable(false);

		} else {

			startTime = DateTimeExtensions.formatTime(meeting
					.getLong("startTime"));
			endTime = DateTimeExtensions.formatTime(meeting
					.getLong("endTime"));

			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
			TextUtility.setText(mTitleTextView,
					meeting.getString("activityType"));
			// Row views are recycled, so these are cleared; otherwise a reused view would keep
			// company and location text from an earlier row.
			TextUtility.setText(mCompanyTextView, "");
			TextUtility.setText(mLocationTextView, "");

			convertView.setSelected(true);
			convertView.setClickable(true);
		}

	}

	@Override
	protected String getHeaderViewText(int position) {
		// Header text comes from the Meeting at this cursor position and is formatted as full
		// weekday, full month name and day number.
		return DateTimeExtensions.formatDateString(new Meeting(getCursor(), position).getHeaderText(), "EEEE MMMM d");
	}

	@Override
	protected void styleContents() {

		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
		TextUtility.setTextStyleSecondary(mCompanyTextView);


	}

}
