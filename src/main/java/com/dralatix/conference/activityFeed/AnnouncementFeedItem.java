package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Announcement;

/**
 * One announcement, dated by its scheduled date and time.
 */
public class AnnouncementFeedItem extends FeedItem {

	private String mTitle;
	private String mDescription;
	private String mImageUrl;

	public AnnouncementFeedItem(Announcement announcement, boolean isTransparencyOn) {
		super(isTransparencyOn);
		mTitle = announcement.getString(Announcement.Title);
		mDescription = announcement.getString(Announcement.Description);
		mImageUrl = announcement.getString(Announcement.AnnouncementImageUrl);
		mDate = parseDate(announcement.getString(Announcement.ScheduledDate) + " " + announcement.getString(Announcement.ScheduledTime),
				"yyyy-MM-dd HH:mm");
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Announcements;
	}

	@Override
	public void updateView(View convertView) {
		bindRow(convertView, mTitle, mDescription);
		showImage(convertView, mImageUrl);
	}
}
