/*
 * Copies an event's title into a feed item and builds its text from the formatted start and end
 * times plus the location with venue.
 */
package com.dralatix.conference.activityFeed;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;

/**
 * One event that is on now or soon, dated by its start: title, then its times and location.
 */
public class EventFeedItem extends FeedItem {

	public EventFeedItem(Event event, boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.Events);
		mTitle = event.getString(Event.Title);
		mText = DateTimeExtensions.formatTime(event.getString(Event.StartTime)) + " - "
				+ DateTimeExtensions.formatTime(event.getString(Event.EndTime)) + " " + Event.getEventLocationWithVenue(event);
		// Event date and start time are joined with a space. A value not in yyyy-MM-dd HH:mm form
		// leaves the date null.
		mDate = parseDate(event.getString(Event.EventDate) + " " + event.getString(Event.StartTime), "yyyy-MM-dd HH:mm");
	}
}
