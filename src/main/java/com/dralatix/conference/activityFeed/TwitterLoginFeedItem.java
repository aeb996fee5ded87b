/*
 * A Twitter-type placeholder with a sign-in title and no text or image.
 */
package com.dralatix.conference.activityFeed;

import android.content.Context;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.twitter.TwitterHelper;

import java.util.Date;

/**
 * Stands for the tweets while no Twitter login is held; a tap signs in and then refreshes the
 * feed. Dated now, so it sorts above the other entries.
 */
public class TwitterLoginFeedItem extends FeedItem {

	public TwitterLoginFeedItem(Context context, boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.Twitter);
		mTitle = context.getString(R.string.twitter_sign_in);
		mDate = new Date();
	}

	@Override
	public void onClick(final ActivityFeedListFragment fragment) {
		// fragment is final so the Runnable can call it. On success, refresh reloads the feed from
		// the first page.
		TwitterHelper.getInstance(fragment.getActivity()).login(new Runnable() {

			@Override
			public void run() {
				fragment.refresh();
			}
		});
	}
}
