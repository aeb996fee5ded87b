/*
 * A spacer row whose minimum height comes from a sizing helper that must be set before the row is
 * bound.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;

/**
 * An empty spacer at the top of the feed, as tall as the sizing helper says.
 */
public class BlankFeedItem extends FeedItem {

	/**
	 * Null until setBlankFeedItemSizingHelper is called; updateView reads it on every bind.
	 */
	private FeedItemAdapter.BlankFeedItemSizingHelper mBlankFeedItemSizingHelper;

	public BlankFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.BlankFeedItem);
	}

	public void setBlankFeedItemSizingHelper(FeedItemAdapter.BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
		mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
	}

	@Override
	public void updateView(View convertView) {
		super.updateView(convertView);
		// Must follow super.updateView, which resets the minimum height to 0 on every row.
		convertView.setMinimumHeight(mBlankFeedItemSizingHelper.getBlankFeedItemHeight());
	}
}
