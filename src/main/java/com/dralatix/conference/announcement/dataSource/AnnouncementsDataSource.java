/*
 * Feeds announcements to the activity feed. Each query reads up to NUMBER_ITEMS_DISPLAYED current
 * announcements starting at startLocation, copies each row into an AnnouncementFeedItem and closes
 * the cursor.
 */
package com.dralatix.conference.announcement.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.AnnouncementFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Announcement;

import java.util.ArrayList;

/**
 * Supplies the current announcements, one bucket per query.
 */
public class AnnouncementsDataSource extends DataSource {

	public AnnouncementsDataSource(Boolean isTransparencyOn) {
		super(isTransparencyOn);
	}

	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		// startLocation is the row offset; if the page size were 10, offset 20 would return the
		// third page.
		Cursor announcements = Announcement.getCurrentLimitedAnnouncements(startLocation, NUMBER_ITEMS_DISPLAYED);
		ArrayList<FeedItem> feedItems = convertActiveRecordToFeedItem(announcements);
		// Closed right after conversion, since the feed items hold copied values and no cursor
		// outlives the query.
		announcements.close();
		return feedItems;
	}

	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords) {
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		// Each row becomes an Announcement and then a feed item carrying this source's
		// transparency flag.
		for (Announcement announcement : Announcement.getAnnouncements(activeRecords)) {
			feedItems.add(new AnnouncementFeedItem(announcement, mIsTransparencyOn));
		}
		return feedItems;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Announcements;
	}
}
