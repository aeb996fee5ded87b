/*
 * A decor row whose only content is the platform down-arrow image, drawn over the base binding.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;

/**
 * A down arrow at the top of the feed, pointing to the entries below.
 */
public class ArrowFeedItem extends FeedItem {

	public ArrowFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.ArrowFeedItem);
	}

	@Override
	public void updateView(View convertView) {
		super.updateView(convertView);
		// Follows super.updateView, which hides the image when there is no URL, so the arrow is
		// shown again.
		showImage(convertView, android.R.drawable.arrow_down_float);
	}
}
