/*
 * Supplies the feed's lone arrow item. Only a bucket request for start location 0 yields one
 * ArrowFeedItem, built with the transparency flag. Every other bucket comes back empty, so the
 * base class never finds new items to shift in.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.ArrowFeedItem;
import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

public class ArrowDataSource extends DataSource {

	public ArrowDataSource(Boolean isTransparencyOn) {
		super(isTransparencyOn);
	}

	 @Override
	 protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
		 ArrayList<FeedItem> arrowItemList = new ArrayList<FeedItem>();
		 // A request at 20, the second bucket's start, gets an empty list.
		 if(startLocation == 0){
			 ArrowFeedItem feedItem = new ArrowFeedItem(mIsTransparencyOn);
			 arrowItemList.add(feedItem);
		 }
		 return arrowItemList;
	 }
	 
	 /**
	  * Since there is only a max of one item in this feed this function will always return null.
	  */
	 @Override
	 protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords){
		 return null;
	 }
	 
	 @Override
	 public DataSourceFeedItemLink.ComponentType getComponentType(){
		 return DataSourceFeedItemLink.ComponentType.ArrowFeedItem;
	 }

}
