package com.dralatix.conference.activityFeed.dataSource;

import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;

/**
 * Pages one source's items through two adjacent buckets of NUMBER_ITEMS_DISPLAYED items each.
 * Bucket n covers locations n*20 to n*20+19, so bucket 1 is 20..39.
 */
public abstract class DataSource {
	public static final int NUMBER_ITEMS_DISPLAYED = 20;

	private boolean isEnabled = false;
	private int mCurrentStartLocation; //current Start of the Data Source's Feed (starts at 0)
	
	private ArrayList<FeedItem> mFeedItemsFirstBucket = null;
	private ArrayList<FeedItem> mFeedItemsSecondBucket = null;
	protected boolean mIsTransparencyOn;
	
	private int numberOfFirstBucket;
	private int numberOfSecondBucket;
		
	/**
	 * The Boolean is unboxed here, so a null argument throws a NullPointerException.
	 */
	public DataSource(Boolean isTransparencyOn) {
		mIsTransparencyOn = isTransparencyOn;
		resetDataSource();
	}	
	
	/**
	 * This will reset the current data source so that the next time it is calculated it will use the queried buckets	 
	 */
	protected void resetDataSource(){
		cleanupAndResetPointers();
	}	
	
	protected void cleanupAndResetPointers(){
		cleanupDataSource();
		mCurrentStartLocation = 0;
		numberOfFirstBucket = 0;
		// The second bucket always directly follows the first.
		numberOfSecondBucket = 1;
	}
	
	protected void resetBuckets(){
		mFeedItemsFirstBucket  = getCurrentFeedItems(computeStartLocationOfBucket(numberOfFirstBucket));
		mFeedItemsSecondBucket = getCurrentFeedItems(computeStartLocationOfBucket(numberOfSecondBucket));
	}
	
	/**
	 * The argument is the 0-based index of this source's last item on the displayed page, so +1 is
	 * the number consumed. For example, last index 4 advances the start by 5.
	 */
	public void updatePositionOfDisplayedItems(int positionOfLastItemDisplayed){
		mCurrentStartLocation += (positionOfLastItemDisplayed + 1);
	}
	
	private void incrementFeedItems(){
		//we have passed the first bucket completely so we need to shift the buckets
		if(mCurrentStartLocation > computeEndLocationOfBucket(numberOfFirstBucket)){
			ArrayList<FeedItem> currentFeedItems = getCurrentFeedItems(computeEndLocationOfBucket(numberOfSecondBucket) + 1);
			// An empty query leaves the buckets and their numbers unchanged, so the next call asks
			// for the same bucket again.
			if(currentFeedItems.size() > 0){ //only if we have new feed items do we need to increment our data source
				mFeedItemsFirstBucket = mFeedItemsSecondBucket;
				mFeedItemsSecondBucket =  currentFeedItems;
				numberOfFirstBucket = numberOfSecondBucket;
				numberOfSecondBucket++;
			}
		}
	}
	
	
	public ArrayList<FeedItem> getCurrentFeedItems() {
		// Both buckets are queried on the first call and after any cleanup. Otherwise the window
		// may only shift forward.
		if(bucketResetNeedsToBePerformed()){
			resetBuckets();
		}
		else{
			incrementFeedItems();
		}
		ArrayList<FeedItem> currentFeedItems;
		if(mFeedItemsFirstBucket == null){
			currentFeedItems = new ArrayList<FeedItem>();
		}
		else{
			// The size check covers a short first bucket. With 12 items fetched, a start of 15 is
			// inside the bucket's range but yields nothing.
			if(mCurrentStartLocation <= computeEndLocationOfBucket(numberOfFirstBucket) && 
			  (mCurrentStartLocation) < computeStartLocationOfBucket(numberOfFirstBucket) + mFeedItemsFirstBucket.size())
			{//grab the remaining items of the first bucket
				// The offset is relative to the bucket start. A start of 25 in bucket 1 begins at
				// index 5.
				currentFeedItems = new ArrayList<FeedItem>(mFeedItemsFirstBucket.subList(mCurrentStartLocation - computeStartLocationOfBucket(numberOfFirstBucket), 
						 mFeedItemsFirstBucket.size()));
			}
			else{ currentFeedItems = new ArrayList<FeedItem>();}
			
	
			if(mCurrentStartLocation <= computeEndLocationOfBucket(numberOfSecondBucket) && 
			   (mCurrentStartLocation) < computeStartLocationOfBucket(numberOfSecondBucket) + mFeedItemsSecondBucket.size())
			{
				// Tops the result up to NUMBER_ITEMS_DISPLAYED from the second bucket, from its start
				// or, once the start location is inside it, from there. For example, 7 items left in
				// the first bucket means up to 13 are taken from the second.
				int startInSecondBucket = Math.max(0, mCurrentStartLocation - computeStartLocationOfBucket(numberOfSecondBucket));
				int numberOfItemsFromSecondBucket = Math.min(NUMBER_ITEMS_DISPLAYED - currentFeedItems.size(), mFeedItemsSecondBucket.size() - startInSecondBucket);
				if(numberOfItemsFromSecondBucket > 0) {
					currentFeedItems.addAll(mFeedItemsSecondBucket.subList(startInSecondBucket, startInSecondBucket + numberOfItemsFromSecondBucket ));
				}
			}
		}
		
		return currentFeedItems;

	}


	private int computeStartLocationOfBucket(int bucketNumber){
		return bucketNumber * NUMBER_ITEMS_DISPLAYED;
	}

	private int computeEndLocationOfBucket(int bucketNumber){
		return ((bucketNumber + 1) * NUMBER_ITEMS_DISPLAYED) - 1;
	}
	
	/**
	 * This will remove the current pointers from the Data Source.
	 */
	public void cleanupDataSource(){
		// Nulling the buckets makes bucketResetNeedsToBePerformed return true, so the next request
		// queries both buckets again.
		if(mFeedItemsFirstBucket != null){
			FeedItem.cleanupFeedItemList(mFeedItemsFirstBucket);
			mFeedItemsFirstBucket.clear();
			mFeedItemsFirstBucket = null;
		}
		if(mFeedItemsSecondBucket != null){
			FeedItem.cleanupFeedItemList(mFeedItemsSecondBucket);
			mFeedItemsSecondBucket.clear();
			mFeedItemsSecondBucket = null;
		}
	}
	
	/**
	 * Every DataSource MUST implement this method for getting data for a specified position. It CAN NOT compute
	 * the position or anything like that. This is used to query for a specific bucket.
	 * @param startLocation The location of the first item of the requested bucket. 0 is the first bucket, 
	 * 						NUMBER_ITEMS_DISPLAYED the second one, and so on.
	 * @return ArrayList<FeedItem> This needs to be a query to the proper bucket. It will return enough FeedItems to fill the bucket.
	 */
	protected abstract ArrayList<FeedItem> getCurrentFeedItems(int startLocation);
	
	protected abstract ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords);

	public abstract DataSourceFeedItemLink.ComponentType getComponentType();
	
	
	/**
	 * Called every time the current feed items are requested. This can be overwritten 
	 * by the specific class if it needs to postpone further queries.
	 * @return true if the buckets have to be queried again, false otherwise.	
	 */
	protected boolean bucketResetNeedsToBePerformed(){
		return mFeedItemsFirstBucket == null;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
