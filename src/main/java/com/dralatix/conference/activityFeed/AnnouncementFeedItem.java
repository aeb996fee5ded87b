/*
 * Copies an announcement's title, description and image URL into a feed item, so the item can be
 * shown without keeping the record.
 */
package com.dralatix.conference.activityFeed;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Announcement;

/**
 * One announcement, dated by its scheduled date and time.
 */
public class AnnouncementFeedItem extends FeedItem {

	public AnnouncementFeedItem(Announcement announcement, boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.Announcements);
		mTitle = announcement.getString(Announcement.Title);
		mText = announcement.getString(Announcement.Description);
		mImageUrl = announcement.getString(Announcement.AnnouncementImageUrl);
		// The date and time are joined with one space before parsing. Text in another form leaves
		// the date null.
		mDate = parseDate(announcement.getString(Announcement.ScheduledDate) + " " + announcement.getString(Announcement.ScheduledTime),
				"yyyy-MM-dd HH:mm");
	}
}
