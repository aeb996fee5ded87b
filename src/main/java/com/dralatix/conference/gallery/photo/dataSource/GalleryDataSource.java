/*
 * Feed source that leaves the slicing to the query: true, startLocation and NUMBER_ITEMS_DISPLAYED
 * are handed to it, unlike the events source, which slices its cursor itself. Every returned row
 * becomes a GalleryFeedItem.
 */
package com.dralatix.conference.gallery.photo.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.GalleryFeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Gallery;

import java.util.ArrayList;

/**
 * Supplies the galleries that have approved photos, one bucket per query.
 */
public class GalleryDataSource extends DataSource {

	public GalleryDataSource(Boolean isTransparencyOn) {
		super(isTransparencyOn);
	}

	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		Cursor galleries = Gallery.getGalleriesOrderbyTimeThatHavePhoto(true, startLocation, NUMBER_ITEMS_DISPLAYED);
		ArrayList<FeedItem> feedItems = convertActiveRecordToFeedItem(galleries);
		// The cursor is closed only after the conversion, which must read every row before then.
		galleries.close();
		return feedItems;
	}

	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords) {
		ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
		for (Gallery gallery : Gallery.getGallerys(activeRecords)) {
			feedItems.add(new GalleryFeedItem(gallery, mIsTransparencyOn));
		}
		return feedItems;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}
}
