package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;

/**
 * One event that is on now or soon, dated by its start: title, then its times and location.
 */
public class EventFeedItem extends FeedItem {

	private String mTitle;
	private String mText;

	public EventFeedItem(Event event, boolean isTransparencyOn) {
		super(isTransparencyOn);
		mTitle = event.getString(Event.Title);
		mText = DateTimeExtensions.formatTime(event.getString(Event.StartTime)) + " - "
				+ DateTimeExtensions.formatTime(event.getString(Event.EndTime)) + " " + Event.getEventLocationWithVenue(event);
		mDate = parseDate(event.getString(Event.EventDate) + " " + event.getString(Event.StartTime), "yyyy-MM-dd HH:mm");
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Events;
	}

	@Override
	public void updateView(View convertView) {
		bindRow(convertView, mTitle, mText);
	}
}
