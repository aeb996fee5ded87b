/*
 * Supplies the feed's lone blank item. Only the bucket starting at location 0 yields one
 * BlankFeedItem, built with the transparency flag. Later buckets are empty. The adapter gives this
 * item its height helper when the item is bound.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.BlankFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

public class BlankDataSource extends DataSource {
	
	public BlankDataSource(Boolean isTransparencyOn){
		super(isTransparencyOn);
	}
	
	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		 ArrayList<FeedItem> blankItemList = new ArrayList<FeedItem>();
		 // A start location of 20 or more returns an empty list.
		 if(startLocation == 0){
			 BlankFeedItem feedItem = new BlankFeedItem(mIsTransparencyOn);
			 blankItemList.add(feedItem);
		 }
		 return blankItemList;
	}
	
	/**
	 * Since there is only a max of one item in this feed this function will always return null.
	 */
	@Override
	protected ArrayList<FeedItem> convertActiveRecordToFeedItem(
			Cursor activeRecords) {
		return null;
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.BlankFeedItem;
	}
}
