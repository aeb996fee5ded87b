package com.dralatix.twitter;

/**
 * Implemented by Components that retrieve tweets for internal usage or display
 *
 */
public interface TwitterFeedsListener {
	
	
	/**
	 * Called when a tweet load begins.
	 */
	public void onLoadingTweets();
	
	public void onFinishedLoadingTweets();
}
