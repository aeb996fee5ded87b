/*
 * Fills the feed with tweets for the configured tags, or with a single login item while the helper
 * reports that login is required. Each bucket request fetches up to NUMBER_ITEMS_DISPLAYED tweets.
 * Paging runs through mCurrentLastId: each fetch stores the id of the last tweet returned, and the
 * next fetch starts from it. Resetting the pointers puts the id back to -1, so the next fetch
 * starts afresh.
 */
package com.dralatix.conference.activityFeed.dataSource;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.activityFeed.FeedItem;
import com.dralatix.conference.activityFeed.TwitterFeedItem;
import com.dralatix.conference.activityFeed.TwitterLoginFeedItem;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.twitter.TwitterLoadTweetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.Twitter;

public class TwitterDataSource extends DataSource {

    private Twitter mTwitter;
    private TwitterHelper mTwitterHelper;
    /**
     * -1 means no tweet has been loaded since the last reset.
     */
    private long mCurrentLastId = -1;
    private ArrayList<String> searchTerms = new ArrayList<String>();
    protected Context context;

    public TwitterDataSource(Boolean isTransparencyOn, Context context) {
        super(isTransparencyOn);
        this.context = context;
        mTwitterHelper = TwitterHelper.getInstance(context);
        searchTerms = com.dralatix.quickstart.model.Twitter.getListTwitterTags();
    }

    /**
     * mCurrentLastId is set to the id of the last loaded tweet, if any were loaded.
     */
	@Override
    protected ArrayList<FeedItem> getCurrentFeedItems(int startLocation) {
        ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
        // While login is required, only the bucket at location 0 gets the login item, so the
        // prompt appears once and later buckets stay empty.
        if (mTwitterHelper.requireLogin()) {
            if (startLocation == 0) {
                TwitterLoginFeedItem feedItem = new TwitterLoginFeedItem(context, mIsTransparencyOn);
                feedItems.add(feedItem);
            }
        } else {
            List<Status> tweetList = loadAllTweetsFromTwitter();
            // A null result gives an empty bucket and leaves mCurrentLastId unchanged.
            if (null == tweetList) {
                feedItems = new ArrayList<FeedItem>();
            } else {    
                if (tweetList.size() > 0) {
                    // The last tweet's id becomes the paging point. An empty list keeps the
                    // previous id.
                    Status lastTweetFromTweetList = tweetList.get(tweetList.size() - 1);
                    mCurrentLastId = lastTweetFromTweetList.getId();
                }
                feedItems = convertTweetsToFeedItems(tweetList);
            }
        }
        return feedItems;
    }

    @Override
    protected void cleanupAndResetPointers(){
        super.cleanupAndResetPointers();
        // Runs after the base reset so that the next bucket query does not continue from the old
        // last id.
        mCurrentLastId = -1;
    }


    private List<Status> loadAllTweetsFromTwitter() {
        List<Status> listToReturn = null;
        // Login is checked again here, and the method returns null when login is required.
        if (!mTwitterHelper.requireLogin()) {
            // A stored id is passed on minus one, so 500 becomes 499. The first fetch passes -1
            // unchanged.
            long lastId = mCurrentLastId;
            if (lastId != -1) {
                lastId = mCurrentLastId - 1;
            }
            // Both responder callbacks are empty, so the tweets are used only through the returned
            // list.
            listToReturn = TwitterHelper
                    .getInstance(context)
                    .getFeedsSynchronous(
                            searchTerms,
                            lastId,
                            DataSource.NUMBER_ITEMS_DISPLAYED,
                            new TwitterLoadTweetAsyncTask.LoadTweetResponder() {

                                @Override
                                public void tweetsLoaded(List<Status> result) {
                                }

                                @Override
                                public void loadingTweets() {
                                }
                            });
        }
        return listToReturn;
    }

    /**
     * convert a given list of tweets into their associated FeedItems
     */
    private ArrayList<FeedItem> convertTweetsToFeedItems(
            List<Status> tweetList) {
        ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
        // Builds one TwitterFeedItem per status and keeps the order of the fetched list.
        for (int i = 0; i < tweetList.size(); i++) {
            TwitterFeedItem tweetFeedItem = new TwitterFeedItem(tweetList.get(i), mIsTransparencyOn);
            feedItems.add(tweetFeedItem);
        }
        return feedItems;
    }

    /**
     * Not used by this Data Source; this function will always return null.
     */
    @Override
    protected ArrayList<FeedItem> convertActiveRecordToFeedItem(Cursor activeRecords) {
        return null;
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Twitter;
    }
}
