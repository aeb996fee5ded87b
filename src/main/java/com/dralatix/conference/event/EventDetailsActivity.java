package com.dralatix.conference.event;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QMAnalytics;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * The "EventDetails" screen: title, day, times and location with venue of the event whose row id
 * comes as the long "ID".
 */
public class EventDetailsActivity extends QMDetailsActivity {

	private TextView mTitleTextView;
	private TextView mDayTextView;
	private TextView mTimeTextView;
	private TextView mLocationTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		// An unknown id loads no row, and onStart then closes the screen.
		mDetailObject = new Event(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.eventTitleTextView);
		mDayTextView = (TextView) findViewById(R.id.eventDayTextView);
		mTimeTextView = (TextView) findViewById(R.id.eventTimeTextView);
		mLocationTextView = (TextView) findViewById(R.id.eventLocationTextView);
	}

	@Override
	protected void bindContents() {
		Event event = (Event) mDetailObject;
		TextUtility.setText(mTitleTextView, event.getString(Event.Title));
		TextUtility.setText(mDayTextView, DateTimeExtensions.formatDateString(event.getString(Event.EventDate), "EEEE MMMM d"));
		String startTime = DateTimeExtensions.formatTime(event.getString(Event.StartTime));
		String endTime = DateTimeExtensions.formatTime(event.getString(Event.EndTime));
		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected String getAnalyticsViewKey() {
		return QMAnalytics.KEYS.DETAILS_PRIMARY;
	}

}
