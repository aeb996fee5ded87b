/*
 * Copies a gallery's title, description and small image URL into a feed item.
 */
package com.dralatix.conference.activityFeed;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Gallery;

import java.util.Date;

/**
 * One photo gallery with its small image, dated by its modified time (epoch seconds).
 */
public class GalleryFeedItem extends FeedItem {

	public GalleryFeedItem(Gallery gallery, boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.Gallery);
		mTitle = gallery.getString(Gallery.Title);
		mText = gallery.getString(Gallery.Description);
		mImageUrl = gallery.getString(Gallery.SmallImageUrl);
		// Seconds are multiplied by 1000 to get Date's milliseconds, so 1500 becomes 1,500,000.
		mDate = new Date(gallery.getLong(Gallery.ModifiedTime) * 1000);
	}
}
