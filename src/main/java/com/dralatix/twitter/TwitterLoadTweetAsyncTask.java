/*
 * Wraps TwitterHelper.getFeedsSynchronous in an AsyncTask. The constructor keeps the search
 * arguments and the responder. doInBackground runs the search, and the search calls the responder
 * itself.
 */
package com.dralatix.twitter;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads tweets off the main thread. The responder is called from the loading thread, so it must
 * move UI work to the main thread itself. Status is written in full because AsyncTask has a
 * Status type of its own.
 */
public class TwitterLoadTweetAsyncTask extends AsyncTask<Void, Void, List<twitter4j.Status>> {

	private Context mContext;
	private ArrayList<String> mSearchTerms;
	/**
	 * -1 asks for the newest tweets. Any other value is the highest tweet id returned.
	 */
	private long mMaxId;
	private int mCount;
	private LoadTweetResponder mResponder;

	public TwitterLoadTweetAsyncTask(Context context, ArrayList<String> searchTerms, long maxId, int count, LoadTweetResponder responder) {
		mContext = context;
		mSearchTerms = searchTerms;
		mMaxId = maxId;
		mCount = count;
		mResponder = responder;
	}

	@Override
	protected List<twitter4j.Status> doInBackground(Void... params) {
		// getInstance also points TwitterHelper's context at this task's context.
		return TwitterHelper.getInstance(mContext).getFeedsSynchronous(mSearchTerms, mMaxId, mCount, mResponder);
	}

	/**
	 * loadingTweets comes first, then tweetsLoaded, which gets null when the search failed.
	 */
	public interface LoadTweetResponder {
		void tweetsLoaded(List<twitter4j.Status> result);
		void loadingTweets();
	}
}
