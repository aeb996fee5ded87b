/*
 * A decor row showing the app's name as its title and the app icon as its image.
 */
package com.dralatix.conference.activityFeed;

import android.view.View;

import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.multievent.pharma2014.R;

/**
 * The app's icon and name at the top of the feed.
 */
public class LogoFeedItem extends FeedItem {

	public LogoFeedItem(boolean isTransparencyOn) {
		super(isTransparencyOn, DataSourceFeedItemLink.ComponentType.LogoFeedItem);
	}

	@Override
	public void updateView(View convertView) {
		// Read at bind time and set before super.updateView, which displays mTitle.
		mTitle = convertView.getContext().getString(R.string.AppName);
		super.updateView(convertView);
		// The application's icon resource, set after the base binding so it is not hidden.
		showImage(convertView, convertView.getContext().getApplicationInfo().icon);
	}
}
