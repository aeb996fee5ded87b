/*
 * Subclasses fill the title, text, image URL and date in their constructors, and the adapter calls
 * updateView to bind one item into a possibly recycled row. The component type decides whether the
 * header shows and, through FeedItemComparator, whether the item is decor placed first. Decor
 * subclasses call super.updateView and then overwrite parts of the row, such as the image or
 * minimum height. parseDate gives subclasses a parser that yields null on failure.
 */
package com.dralatix.conference.activityFeed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of the activity feed. Every type binds itself into the same row layout
 * (activity_feed_row), so updateView must set every part of the row. Items keep copies of the
 * values they show, never cursors.
 */
public abstract class FeedItem {

	/**
	 * Passed to the style sheet to pick the feed colors on each bind.
	 */
	protected boolean mIsTransparencyOn;
	/**
	 * Fixed at construction; it drives the header's visibility, icon and type title, and the sort
	 * group.
	 */
	private DataSourceFeedItemLink.ComponentType mComponentType;
	/**
	 * The time the feed is sorted by, newest first. Null sorts after every dated item.
	 */
	protected Date mDate;
	/**
	 * A null or empty title or text hides its TextView.
	 */
	protected String mTitle;
	protected String mText;
	/**
	 * Null or empty hides the image; otherwise the image is loaded from this URL.
	 */
	protected String mImageUrl;

	public FeedItem(boolean isTransparencyOn, DataSourceFeedItemLink.ComponentType componentType) {
		mIsTransparencyOn = isTransparencyOn;
		mComponentType = componentType;
	}

	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return mComponentType;
	}

	/**
	 * Called when the item's row is tapped; most items do nothing.
	 */
	public void onClick(ActivityFeedListFragment fragment) {
	}

	/**
	 * Items hold only copied values, so there is nothing to release; the caller empties the list.
	 */
	public static void cleanupFeedItemList(ArrayList<FeedItem> feedItems) {
	}

	/**
	 * Sets the header (type icon and title, time) for the types listed in the filter and hides it
	 * for the decor types, sets the title and text (hidden when empty), shows the image of the URL
	 * (hidden without one) and clears the minimum height.
	 */
	public void updateView(View row) {
		int primaryColor = QMDefaultStyleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn);
		int secondaryColor = QMDefaultStyleSheet.getActivityFeedSecondaryColor(mIsTransparencyOn);

		// Rows are recycled, so every view, including its visibility, is set on each bind, leaving
		// nothing from the previous item.
		row.findViewById(R.id.feedRowHeader).setVisibility(mComponentType.getDisplayInFilter() ? View.VISIBLE : View.GONE);
		((ImageView) row.findViewById(R.id.feedRowIcon)).setImageResource(mComponentType.getIconResourceId());
		// The header shows the type's default title and icon, not the item's own title.
		setText(row, R.id.feedRowType, mComponentType.getDefaultTitle(), primaryColor, QMDefaultStyleSheet.getCardThirdTextSize());
		// A null date gives null text, which hides the time view.
		setText(row, R.id.feedRowTime, mDate == null ? null : DateTimeExtensions.formatTime(mDate, "MMM d, h:mm a"),
				secondaryColor, QMDefaultStyleSheet.getCardTimeTextSize());
		setText(row, R.id.feedRowTitle, mTitle, primaryColor, QMDefaultStyleSheet.getCardTitleTextSize());
		setText(row, R.id.feedRowText, mText, secondaryColor, QMDefaultStyleSheet.getCardSecondaryTextSize());
		ImageView image = (ImageView) row.findViewById(R.id.feedRowImage);
		image.setVisibility(TextUtils.isEmpty(mImageUrl) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(mImageUrl)) {
			// Loaded with memory and file caching and no target width; the placeholder is the
			// fallback image.
			new AQuery(row).id(image).image(mImageUrl, true, true, 0, R.drawable.image_photo_placeholder);
		}
		// Clears any minimum height a BlankFeedItem set on this recycled row.
		row.setMinimumHeight(0);
	}

	/**
	 * Shows the row's image from a resource.
	 */
	protected void showImage(View row, int imageResource) {
		// Meant to be called after updateView, which may have hidden the image.
		ImageView image = (ImageView) row.findViewById(R.id.feedRowImage);
		image.setImageResource(imageResource);
		image.setVisibility(View.VISIBLE);
	}

	private static void setText(View row, int textViewId, String text, int color, float size) {
		TextView textView = (TextView) row.findViewById(textViewId);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(size);
		// Null or empty text hides the view; the text is still set, so no old value stays behind.
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * @return the parsed date, or null when the text has another form
	 */
	protected static Date parseDate(String text, String pattern) {
		try {
			// A new formatter on each call, because SimpleDateFormat instances are not
			// thread-safe. Locale.US keeps parsing independent of the device locale.
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Decor items (the types kept out of the filter) come first in their declared order, then the
	 * others newest first.
	 */
	public static class FeedItemComparator implements Comparator<FeedItem> {

		@Override
		public int compare(FeedItem lhs, FeedItem rhs) {
			// Two decor items order by enum ordinal, so ordinals 1 and 3 give -2 and the first
			// goes before the second.
			boolean lhsIsDecor = !lhs.mComponentType.getDisplayInFilter();
			boolean rhsIsDecor = !rhs.mComponentType.getDisplayInFilter();
			if (lhsIsDecor && rhsIsDecor) {
				return lhs.mComponentType.ordinal() - rhs.mComponentType.ordinal();
			}
			if (lhsIsDecor != rhsIsDecor) {
				return lhsIsDecor ? -1 : 1;
			}
			// A null date against a dated item gives 1 - 0 = 1, putting the null one after it; two
			// nulls give 0.
			if (lhs.mDate == null || rhs.mDate == null) {
				return (lhs.mDate == null ? 1 : 0) - (rhs.mDate == null ? 1 : 0);
			}
			// The arguments are reversed so that later dates sort first.
			return rhs.mDate.compareTo(lhs.mDate);
		}
	}
}
