package com.dralatix.conference.activityFeed;

import android.content.Intent;
import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.twitter.TwitterDetailFragmentActivity;

import twitter4j.Status;

/**
 * One tweet; a tap opens its details.
 */
public class TwitterFeedItem extends FeedItem {

	private Status mStatus;

	public TwitterFeedItem(Status status, boolean isTransparencyOn) {
		super(isTransparencyOn);
		mStatus = status;
		mDate = status.getCreatedAt();
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Twitter;
	}

	@Override
	public void updateView(View convertView) {
		bindRow(convertView, mStatus.getUser().getName() + " @" + mStatus.getUser().getScreenName(), mStatus.getText());
	}

	@Override
	public void onClick(ActivityFeedListFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), TwitterDetailFragmentActivity.class);
		intent.putExtra("tweetObj", mStatus);
		fragment.startActivity(intent);
	}
}
