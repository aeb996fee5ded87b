/*
 * Shows a list backed by mTweets. refresh either sets the sign-in text as the empty view's message
 * or starts TwitterLoadTweetAsyncTask for the Twitter tags. tweetsLoaded then copies the result
 * into mTweets on the UI thread. The adapter wraps mTweets itself, so clearing it, adding to it
 * and calling notifyDataSetChanged update the rows. A row tap passes the Status to
 * TwitterDetailFragmentActivity, and a tap on the empty view starts the login.
 */
package com.dralatix.twitter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Lists the newest tweets for the tags of the Twitter table, reloaded whenever the screen
 * resumes. A tap opens the tweet's details. While no Twitter login is held the list stays empty
 * and its empty view starts the login.
 */
public class TwitterMainFragment extends QMListFragment implements TwitterLoadTweetAsyncTask.LoadTweetResponder {

	/**
	 * Shared with mAdapter, and changed only on the UI thread in tweetsLoaded.
	 */
	private ArrayList<Status> mTweets = new ArrayList<Status>();
	private TwitterRowAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Called after super, which builds mView and the list view used here.
		bindListViewContents(getRowLayout());
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.twitter_row;
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		mAdapter = new TwitterRowAdapter(mContext, rowLayout, mTweets);
		// The empty view's text starts as "no tweets". refresh swaps it for the sign-in text while
		// no login is held.
		setListAdapter(mAdapter, getString(R.string.twitter_no_tweets));
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.getEmptyView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the empty view do nothing once a login is held, even when the list is
				// simply empty.
				if (TwitterHelper.getInstance(mContext).requireLogin()) {
					TwitterHelper.getInstance(mContext).login(new Runnable() {

						@Override
						public void run() {
							// After a successful login the list loads at once, without waiting for
							// another resume.
							refresh();
						}
					});
				}
			}
		});
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TwitterDetailFragmentActivity.class);
				// The Status is passed as a Serializable extra.
				intent.putExtra("tweetObj", mTweets.get(position));
				startActivity(intent);
			}
		};
	}

	@Override
	public void refresh() {
		TwitterHelper helper = TwitterHelper.getInstance(mContext);
		if (helper.requireLogin()) {
			// No request is made without a token, and the empty view asks the user to sign in.
			setListAdapter(mAdapter, getString(R.string.twitter_sign_in));
		} else {
			setListAdapter(mAdapter, getString(R.string.twitter_no_tweets));
			// -1 asks for the newest tweets, at most DataSource.NUMBER_ITEMS_DISPLAYED of them.
			new TwitterLoadTweetAsyncTask(mContext, com.dralatix.quickstart.model.Twitter.getListTwitterTags(), -1,
					DataSource.NUMBER_ITEMS_DISPLAYED, this).execute();
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void loadingTweets() {
		setLoadingProgressBarVisible(true);
	}

	/**
	 * Called on the loading thread; a failed load (null) empties the list.
	 */
	@Override
	public void tweetsLoaded(final List<Status> result) {
		// The list and the progress bar are changed here on the UI thread, because the caller runs
		// on the loading thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mTweets.clear();
				if (result != null) {
					mTweets.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				setLoadingProgressBarVisible(false);
			}
		});
	}

	private class TwitterRowAdapter extends QMArrayAdapter<Status> {

		TwitterRowAdapter(Context context, int rowResourceId, ArrayList<Status> tweets) {
			super(context, rowResourceId, tweets);
		}

		@Override
		protected void bindViews(View view, int position) {
			Status tweet = qList.get(position);
			TextView nameTextView = (TextView) view.findViewById(R.id.twitterRowName);
			TextView timeTextView = (TextView) view.findViewById(R.id.twitterRowTime);
			TextView textTextView = (TextView) view.findViewById(R.id.twitterRowText);
			ImageView userImageView = (ImageView) view.findViewById(R.id.twitterRowImage);

			// Example: the display name and the screen name are joined as "name @screenname".
			nameTextView.setText(tweet.getUser().getName() + " @" + tweet.getUser().getScreenName());
			nameTextView.setTextColor(QMDefaultStyleSheet.getTwitterRowLeftColor());
			// The created time shows only the month and the day, in the form "MMM-dd".
			timeTextView.setText(DateTimeExtensions.formatTime(tweet.getCreatedAt(), "MMM-dd"));
			timeTextView.setTextColor(QMDefaultStyleSheet.getTwitterRowRightColor());
			textTextView.setText(tweet.getText());
			textTextView.setTextColor(QMDefaultStyleSheet.getTwitterRowBottomColor());
			// The profile image is cached in memory and on file. The placeholder is the fallback
			// when the image can't load.
			new AQuery(view).id(userImageView).image(tweet.getUser().getBiggerProfileImageURL(), true, true, 0, R.drawable.image_photo_placeholder);
		}
	}
}
