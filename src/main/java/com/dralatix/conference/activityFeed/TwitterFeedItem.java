/*
 * Wraps a twitter4j Status. The title comes from the user's name and screen name, the text and
 * date come from the tweet, and the Status itself is kept for the detail screen.
 */
package com.dralatix.conference.activityFeed;

import android.content.Intent;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.twitter.TwitterDetailFragmentActivity;

import twitter4j.Status;

/**
 * One tweet; a tap opens its details.
 */
public class TwitterFeedItem extends FeedItem {

	private Status mStatus;

	public TwitterFeedItem(Status status, boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.Twitter);
		mStatus = status;
		// A name "Name" with screen name "handle" gives "Name @handle".
		mTitle = status.getUser().getName() + " @" + status.getUser().getScreenName();
		mText = status.getText();
		mDate = status.getCreatedAt();
	}

	@Override
	public void onClick(ActivityFeedListFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), TwitterDetailFragmentActivity.class);
		// The Status is put into the intent as a Serializable extra under "tweetObj".
		intent.putExtra("tweetObj", mStatus);
		fragment.startActivity(intent);
	}
}
