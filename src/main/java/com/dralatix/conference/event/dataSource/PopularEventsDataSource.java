/*
 * Feed source for the events that are on now or start within the next 119 minutes.
 * getCurrentFeedItems runs the what's-on-now query and moves to the row startLocation places
 * before the last. convertActiveRecordToFeedItem then walks backwards from there, building up to
 * NUMBER_ITEMS_DISPLAYED EventFeedItems, so each bucket is a slice counted from the end. The
 * cursor is always closed before returning.
 */
package com.dralatix.conference.event.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.EventFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Event;

import java.util.ArrayList;

/**
 * Supplies the events that are on now or start within the window of the "what's on now" list,
 * one bucket per query.
 */
public class PopularEventsDataSource extends DataSource {

	/**
	 * This is the minutes window handed to Event.getEventsWhatsOnNow.
	 */
	private static final int WHATS_ON_TIME_FRAME_IN_MINUTES = 119;

	public PopularEventsDataSource(Boolean isTransparencyOn) {
		super(isTransparencyOn);
	}

	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		Cursor events = Event.getEventsWhatsOnNow(WHATS_ON_TIME_FRAME_IN_MINUTES);
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		// The rows are read from the last, latest start first as the feed is sorted, so the items
		// the aggregator counts as shown are the first ones. The bucket starts at the row of
		// startLocation from the end; past the first row it is empty.
		if (events.moveToPosition(events.getCount() - 1 - startLocation)) {
			feedItems = convertActiveRecordToFeedItem(events);
		}
		events.close();
		return feedItems;
	}

	/**
	 * Converts at most NUMBER_ITEMS_DISPLAYED rows, from the cursor's current row back.
	 */
	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords) {
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		// After moveToPrevious leaves row 0, isBeforeFirst turns true and the walk ends.
		while (!activeRecords.isBeforeFirst() && feedItems.size() < NUMBER_ITEMS_DISPLAYED) {
			feedItems.add(new EventFeedItem(new Event(activeRecords), mIsTransparencyOn));
			activeRecords.moveToPrevious();
		}
		return feedItems;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Events;
	}
}
