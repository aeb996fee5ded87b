package com.dralatix.conference.activityFeed.dataSource;

import com.dralatix.conference.activityFeed.FeedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Merges the enabled data sources into one sorted page and advances each source past what was
 * shown. All methods except getDataSourceByComponentType are synchronized on this aggregator.
 */
public class DataSourceAggregator {

	private ArrayList<DataSource> mDataSources = new ArrayList<DataSource>();

	public synchronized void addDataSource(DataSource dataSource){
		mDataSources.add(dataSource);
	}

	public synchronized boolean isEmpty(){
		return mDataSources.isEmpty();
	}

	/**
	 * This function takes all of the data sources and makes a query for what items to display next, and where to start looking.
	 * @return the sorted items to display
	 */
	public synchronized ArrayList<FeedItem> getCurrentItems(){		
		// Each enabled source contributes up to NUMBER_ITEMS_DISPLAYED items. After sorting with
		// FeedItemComparator, only the first NUMBER_ITEMS_DISPLAYED are kept.
		ArrayList<FeedItem> feedItems =  new ArrayList<FeedItem>();
		
		
		//grab the current feed items from each datasource who is enabled
		for(DataSource currentDataSource : mDataSources){					
			if(currentDataSource.isEnabled()){
				feedItems.addAll(currentDataSource.getCurrentFeedItems());	
			}
		}
		
		//sort the arrays
		Collections.sort(feedItems, new FeedItem.FeedItemComparator());
		

		//Determine the amount of items to display
		int numberOfDisplayItems = Math.min(feedItems.size(), DataSource.NUMBER_ITEMS_DISPLAYED);

		//grab the sublist
		return new ArrayList<FeedItem>(feedItems.subList(0, numberOfDisplayItems));
	}

	//Advances each data source past the items of its type that have been displayed
	public synchronized void incrementItems(ArrayList<FeedItem> feedItems){

		// Maps each type to the index of its last item on the page. For example, three tweets give
		// Twitter → 2, and the source then adds 1 to advance by 3.
		HashMap<DataSourceFeedItemLink.ComponentType, Integer> lastPositionOfEachComponentType = new HashMap<DataSourceFeedItemLink.ComponentType, Integer>();	
		
		for(int i = 0; i < feedItems.size(); i++){
			FeedItem feedItem = feedItems.get(i);
			
			DataSourceFeedItemLink.ComponentType currentComponentType = feedItem.getComponentType();
			int lastPositionOfComponentType = 0;
			if(lastPositionOfEachComponentType.containsKey(currentComponentType)){
				lastPositionOfComponentType = lastPositionOfEachComponentType.get(currentComponentType) + 1;
			}
			lastPositionOfEachComponentType.put(currentComponentType, lastPositionOfComponentType);
		}
		
		for(DataSource currentDataSource : mDataSources){
			DataSourceFeedItemLink.ComponentType currentDataSourceType = currentDataSource.getComponentType();
			// Sources with no items on the page are not advanced.
			if(lastPositionOfEachComponentType.containsKey(currentDataSourceType)){
				currentDataSource.updatePositionOfDisplayedItems(lastPositionOfEachComponentType.get(currentDataSourceType));
			}
		}	

	}

	/**
	 * Moves every source back to location 0 and drops its buckets, so the next getCurrentItems
	 * queries again.
	 */
	public synchronized void updateDataSources(){
		for(DataSource currentDataSource : mDataSources){
			currentDataSource.resetDataSource();
		}
	}
	
	public synchronized void removeAllDataSources(){
		mDataSources.clear();
	}

	public synchronized void cleanupDataSources(){
		for(DataSource currentDataSource : mDataSources){
			currentDataSource.cleanupDataSource();
		}
	}

	/**
	 * Returns the first source with the given type, or null if none matches.
	 */
	public DataSource getDataSourceByComponentType(DataSourceFeedItemLink.ComponentType componentType){
		for(DataSource currentDataSource : mDataSources){
			if(componentType.equals(currentDataSource.getComponentType())){
				return currentDataSource;
			}
		}
		return null;
	}
}
