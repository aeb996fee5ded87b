package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.quickstart.model.Gallery;

/**
 * One photo gallery with its small image, dated by its modified time.
 */
public class GalleryFeedItem extends FeedItem {

	private String mTitle;
	private String mDescription;
	private String mImageUrl;

	public GalleryFeedItem(Gallery gallery, boolean isTransparencyOn) {
		super(isTransparencyOn);
		mTitle = gallery.getString(Gallery.Title);
		mDescription = gallery.getString(Gallery.Description);
		mImageUrl = gallery.getString(Gallery.SmallImageUrl);
		mDate = parseDate(gallery.getString(Gallery.ModifiedTime), "yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}

	@Override
	public void updateView(View convertView) {
		bindRow(convertView, mTitle, mDescription);
		showImage(convertView, mImageUrl);
	}
}
