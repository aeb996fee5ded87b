/*
 * Supplies the feed's lone logo item. Only the bucket starting at location 0 yields one
 * LogoFeedItem, built with the transparency flag. Every later bucket is empty, so this source
 * contributes at most one item to the merged feed.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.LogoFeedItem;

import java.util.ArrayList;

public class LogoDataSource extends DataSource {

	public LogoDataSource(Boolean isTransparencyOn){
		super(isTransparencyOn);
	}
	
	@Override
	protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		 ArrayList<FeedItem> logoItemList = new ArrayList<FeedItem>();
		 // A start location of 20 or more returns an empty list.
		 if(startLocation == 0){
			 LogoFeedItem feedItem = new LogoFeedItem(mIsTransparencyOn);
			 logoItemList.add(feedItem);
		 }
		 return logoItemList;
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
		return DataSourceFeedItemLink.ComponentType.LogoFeedItem;
	}

}
