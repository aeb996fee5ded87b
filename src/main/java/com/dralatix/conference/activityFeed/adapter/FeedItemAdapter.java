/*
 * Binds feed items to their row views, passing the shared height helper to blank items before each
 * item updates its view. It also remembers the views last bound at positions 0, 1 and 2 so that
 * callers can read them back. The sizing helper is supplied once through the constructor and is
 * handed to every blank item each time one is bound.
 */
package com.dralatix.conference.activityFeed.adapter;

import android.content.Context;
import android.view.View;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.activityFeed.BlankFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;

import java.util.ArrayList;

public class FeedItemAdapter extends QMArrayAdapter<FeedItem> {	
	private View mFirstItemView = null;
	private View mSecondItemView = null;
	private View mThirdItemView = null;
	
	private BlankFeedItemSizingHelper mBlankFeedItemSizingHelper = null;
	
	public FeedItemAdapter(Context context, int resource, ArrayList<FeedItem> feedItems, BlankFeedItemSizingHelper blankFeedItemSizingHelper) {
		super(context, resource, feedItems);
		mBlankFeedItemSizingHelper = blankFeedItemSizingHelper;
	}
	
	@Override
	protected void bindViews(View convertView, int position) {
		FeedItem feedItem = getItem(position);
		// The helper is set before updateView, so it is already in place when the blank item
		// updates its view.
		if(feedItem.getComponentType().equals(DataSourceFeedItemLink.ComponentType.BlankFeedItem)){
			((BlankFeedItem)feedItem).setBlankFeedItemSizingHelper(mBlankFeedItemSizingHelper);
		}
        feedItem.updateView(convertView);
       	
       	// Only the first three positions are recorded, and each field keeps the view from the
       	// latest bind of that position; views at later positions are never kept.
       	if (position == 0) {
       		mFirstItemView = convertView;
       	}
  		if (position == 1) {
  			mSecondItemView = convertView;
  		}
  		if (position == 2) {
  			mThirdItemView = convertView;
  		}
	}
	
	public View getFirstItemView() {
		return mFirstItemView;
	}
	
	public View getSecondItemView() {
		return mSecondItemView;
	}
	
	public View getThirdItemView() {
		return mThirdItemView;
	}
	
	/**
	 * Interface to inform blank feed items how tall they need to be.
	 */
	public interface BlankFeedItemSizingHelper{
		/**
		 * @return The height the blank feed item should have.
		 */
		public int getBlankFeedItemHeight();
	}
}
