/*
 * Array adapter for the mixed My Schedule list, whose items are Header objects or records. Two
 * view types keep header views and row views apart when the list recycles convertView. getView
 * sends headers to the parent's header view, whose text comes from getHeaderViewText, and all
 * other items to the parent's getView. bindViews fills a row differently for a Meeting and for an
 * event record.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * My Schedule's rows as Meeting.getMeetingAndMyScheduleAndHeaders puts them: a day's header, then
 * that day's events (MySchedule records over the events' rows) and meetings. An event row shows
 * its title, times and location with venue; a meeting row the other person, its times and its
 * location. Headers are not tapped.
 */
public class MyScheduleArrayAdapter extends QMArrayAdapter<Object> {

	public MyScheduleArrayAdapter(Context context, int rowResourceId, ArrayList<Object> list) {
		super(context, rowResourceId, list);
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns only 0 or 1, which stays below this count as the list requires.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Header ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled headers get no clicks or selection, so click handlers can cast every item they
		// receive to ActiveRecord.
		return !(getItem(position) instanceof Header);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position) instanceof Header ? getHeaderView(position, convertView, parent)
				: super.getView(position, convertView, parent);
	}

	@Override
	protected String getHeaderViewText(int position) {
		// A header's title holds its day as a date string, shown in the same format as the details
		// screen's day line.
		return DateTimeExtensions.formatDateString(((Header) getItem(position)).getTitle(), "EEEE MMMM d");
	}

	@Override
	protected void bindViews(View view, int position) {
		ActiveRecord record = (ActiveRecord) getItem(position);
		TextView titleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		TextView timeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
		TextView locationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		// Meetings keep their times as long values and events keep them as strings, so each kind
		// uses its own formatTime overload and its own location field.
		if (record instanceof Meeting) {
			TextUtility.setText(titleTextView, record.getString(Meeting.Name));
			TextUtility.setText(timeTextView, DateTimeExtensions.formatTime(record.getLong(Meeting.StartTime)) + " - "
					+ DateTimeExtensions.formatTime(record.getLong(Meeting.EndTime)));
			TextUtility.setText(locationTextView, record.getString(Meeting.Location));
		} else {
			TextUtility.setText(titleTextView, record.getString(Event.Title));
			TextUtility.setText(timeTextView, DateTimeExtensions.formatTime(record.getString(Event.StartTime)) + " - "
					+ DateTimeExtensions.formatTime(record.getString(Event.EndTime)));
			TextUtility.setText(locationTextView, Event.getEventLocationWithVenue(record));
		}
		TextUtility.setTextStylePrimary(titleTextView);
		TextUtility.setTextStyleSecondary(timeTextView);
		TextUtility.setTextStyleSecondary(locationTextView);
	}
}
