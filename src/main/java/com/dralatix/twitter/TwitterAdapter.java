/*
 * Implements TwitterHelper.OnTweetListener with empty bodies, so a subclass can override any
 * single method; two extra hooks are empty too.
 */
package com.dralatix.twitter;

import twitter4j.Status;
import twitter4j.TwitterException;

public class TwitterAdapter implements TwitterHelper.OnTweetListener{

	@Override
	public void onTweetFinished(Status status) {
		
	}

	@Override
	public void onTweetFailed(TwitterException exception) {
		
	}

	public void onReturnWithUserImageUrl(String url) {
		
	}
	
	public void onLogout() {
		
	}
	
}
