/*
 * Shows one tweet, passed in the launching intent's extras under "tweetObj", and lets the user
 * retweet it, favorite it, reply to it or follow its author through the shared TwitterHelper.
 * onCreate first finds the views and sets click handlers in setupActivity. It then fills the views
 * from the passed tweet in bindContents. Finally it asks the helper for a fresh copy of the tweet,
 * and does so again on each restart, so the favorite and follow buttons match the server. Helper
 * callbacks hide the progress bar, call updateStatus and show toasts through runOnUiThread.
 * postTweet, the TwitterPostListener callback, sends a reply and closes the post screen on
 * success.
 */
package com.dralatix.twitter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.text.MessageFormat;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterDetailFragmentActivity extends QMActionBarFragmentActivity implements TwitterPostFragment.TwitterPostListener {

	private static final String TAG = TwitterDetailFragmentActivity.class.getSimpleName();

	protected AQuery aq;
	private TwitterHelper mTwHelper;

	/**
	 * Stays null when the intent has no extras. onFavouriteFinished replaces it with the returned
	 * status, so the click handlers and toasts read the new favorited flag; the status fetched by
	 * refreshTwitterDetails is never stored here.
	 */
	private Status qTweet;	// Tweet Object

	private TextView userAcctNameTV;
	private TextView userAcctUserNameTV;
	private TextView tweetContentTV;
	private TextView publishDateTV;

	private ImageButton mFavoriteBtn;
	private ImageButton mReplyBtn;
	private ImageButton mRetweetBtn;
	private ImageButton mFollowBtn;

	private ImageView userDisplayImgView;

	/**
	 * Display strings computed in bindContents and kept only as the source of what the views show.
	 */
	private String userAcctName;
	private String userAcctUserName;
	private String publishDateTime;
	private String tweetContent;
	private String userDisplayImgUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_details);

		Bundle b = getIntent().getExtras();
		if(b != null){
			qTweet = (Status)b.get("tweetObj");
		}

		// Must run before bindContents, because bindContents writes into the views found here and
		// uses the aq instance created here.
		setupActivity();
		setTitle("Tweet");
		// Bind content
		bindContents();
		// Style
		styleViews();
		// Runs after binding, so the server's favorite and follow flags replace those of the copy
		// passed in the intent.
		refreshTwitterDetails();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Fetches again when the user comes back to this screen, so changes made elsewhere show on
		// the buttons.
		refreshTwitterDetails();
	}

	private void refreshTwitterDetails() {
		// When offline only a toast is shown, and the buttons keep the state bindContents gave
		// them.
		if(Globals.isOnline(this)){
			setLoadingProgressBarVisible(true);
			// updateStatus posts its view changes with runOnUiThread, so these callbacks may
			// arrive on any thread.
			mTwHelper.getTweet(qTweet.getId(), new TwitterHelper.OnStatusListener() {
				
				@Override
				public void onTwitterStatusFinished(final Status status) {
					setLoadingProgressBarVisible(false);
					updateStatus(status);
				}
				
				@Override
				public void onTwitterStatusFailed(TwitterException error) {
					setLoadingProgressBarVisible(false);
					// A failed refresh is only logged, and the buttons keep their earlier
					// backgrounds.
					Log.d(TAG, error.getMessage());
				}
			});
		}else{
			ActivityUtility.showMissingInternetToast(this);
		}
	}
	
	/**
	 * A null status is ignored. Otherwise the favorite button gets its enabled background when the
	 * status is favorited, and the follow button gets its enabled background when a follow request
	 * to the author was sent.
	 */
	private void updateStatus(final Status status){
		if(status != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mFavoriteBtn.setBackgroundResource(status.isFavorited() ? R.drawable.button_twitter_favorite_enabled : R.drawable.button_twitter_favorite);
					mFollowBtn.setBackgroundResource(status.getUser().isFollowRequestSent() ? R.drawable.button_twitter_follow_enabled : R.drawable.button_twitter_follow);
				}
			});
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		// The helper and the AQuery loader are created before any view is bound, since
		// bindContents and every click handler use them.
		mTwHelper = TwitterHelper.getInstance(this);
		aq = new AQuery(this);
		userAcctNameTV = (TextView)findViewById(R.id.twitterAcctNameTextView);
		userAcctUserNameTV = (TextView)findViewById(R.id.twitterAcctUserNameTextView);
		tweetContentTV = (TextView)findViewById(R.id.twitterContentTextView); 
		publishDateTV = (TextView)findViewById(R.id.twitterPubTimeTextView);
		mReplyBtn = (ImageButton)findViewById(R.id.twitterDetailsButtonReply);
		mFavoriteBtn = (ImageButton)findViewById(R.id.twitterDetailsButtonFavorite);
		mRetweetBtn = (ImageButton)findViewById(R.id.twitterDetailsButtonRetweet);
		mFollowBtn = (ImageButton)findViewById(R.id.twitterFollowBtn);
		//set QM style
		tweetContentTV.setTextColor(QMDefaultStyleSheet.getTwitterRowBottomColor());
		// Makes the link spans added later by linkifyTextView respond to taps.
		tweetContentTV.setMovementMethod(LinkMovementMethod.getInstance()); //apply clickable only to links
		userDisplayImgView = (ImageView) findViewById(R.id.twitterUserImg);
		tweetContentTV.setBackgroundColor(Color.TRANSPARENT);
		
		// The handlers read qTweet at click time, so after a favorite they act on the updated
		// status.
		mRetweetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retweet(qTweet.getId());
			}
		});
		
		mFavoriteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				favorite(qTweet);
			}
		});
		
		mReplyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reply text starts with the author's handle, for example "@name ".
				reply("@"+qTweet.getUser().getScreenName());
			}
		});
		
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow(qTweet.getUser().getId());
			}
		});
		
	}

	//QM API 
	@Override
	public void refresh() {
		// no op

	}

	@Override
	protected void styleViews() {
		// no op

	}

	@Override
	protected void bindContents() {
		// With no tweet, the views keep what the layout gives them.
		if (qTweet != null) {
			
			// Sets the buttons from the passed copy's flags first; refreshTwitterDetails overrides
			// them once the server answers.
			updateStatus(qTweet);
			
			userAcctName = qTweet.getUser().getName();
			userAcctUserName = qTweet.getUser().getScreenName();
			tweetContent = qTweet.getText();
			publishDateTime = DateTimeExtensions.formatTime(qTweet.getCreatedAt(), "MMM-dd");

			userAcctNameTV.setText(userAcctName);
			userAcctUserNameTV.setText("@"+userAcctUserName);
			tweetContentTV.setText(tweetContent);

			TextUtility.linkifyTextView(tweetContentTV, "((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "", null, null);
			TextUtility.linkifyTextView(tweetContentTV, "(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "http://", null, null);
			publishDateTV.setText(publishDateTime);

			userDisplayImgUrl = qTweet.getUser().getBiggerProfileImageURL();
			userDisplayImgView.setTag(userDisplayImgUrl);
			// The two true flags turn on AQuery's memory and file caches, 0 asks for no target
			// width, and the drawable is the fallback shown if loading fails.
			aq.id(userDisplayImgView).image(userDisplayImgUrl,
					true, true, 0, R.drawable.image_photo_placeholder);
		}
	}

	
	/**
	 * Any failure shows the same fixed toast. A success updates the buttons from the returned
	 * status.
	 */
	public void retweet(final long twitterId){
		setLoadingProgressBarVisible(true);
		mTwHelper.retweet(twitterId, new TwitterHelper.OnRetweetListener() {
			
			@Override
			public void onRetweetFailed(TwitterException error) {
				Log.d(TAG, error.getMessage());
				setLoadingProgressBarVisible(false);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this,
								"Retweet failed. You have already retweeted this. ");
					}
				});

			}
			
			@Override
			public void onRetweetFinished(final Status status) {
				setLoadingProgressBarVisible(false);
				
				updateStatus(status);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this,
								"Retweeted.");
					}
				});
			}
		});
	}
	
	/**
	 * The whole status is passed to the helper. The toast wording comes from qTweet.isFavorited():
	 * on failure qTweet is unchanged, so true means an unfavorite failed.
	 */
	public void favorite(Status tweet){
		setLoadingProgressBarVisible(true);
		mTwHelper.favorite(tweet, new TwitterHelper.OnFavouriteListener() {
			
			@Override
			public void onFavouriteFailed(TwitterException error) {
				Log.d(TAG, error.getMessage());
				
				setLoadingProgressBarVisible(false);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this.getApplicationContext(),
								qTweet.isFavorited() ? "Unfavorite failed. Please try again later" : "Favorite failed. Please try again later");
					}
				});
				
			}
			
			@Override
			public void onFavouriteFinished(Status status) {
				// Assigned before the toast runnable is posted, because that runnable reads qTweet
				// to pick "favorited" or "unfavorited".
				qTweet = status;
				setLoadingProgressBarVisible(false);
				
				updateStatus(status);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this.getApplicationContext(),
								qTweet.isFavorited() ? "Tweet favorited" : "Tweet unfavorited");
					}
				});
			}
		});
	}
	
	/**
	 * On success the toast fills "{0} {1}" with the screen name and "followed", giving for example
	 * "name followed". updateStatus is not called here, so the follow button changes only on the
	 * next refresh.
	 */
	public void follow(long twitterUserId){
		setLoadingProgressBarVisible(true);
		mTwHelper.follow(twitterUserId, new TwitterHelper.OnFollowListener() {
			
			@Override
			public void onFollowFailed(TwitterException error) {
				Log.d(TAG, error.getMessage());
				
				setLoadingProgressBarVisible(false);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this.getApplicationContext(),
								"Follow failed. You are already following this. ");
					}
				});

			}
			
			@Override
			public void onFollowFinished(final User user) {
				setLoadingProgressBarVisible(false);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ActivityUtility.showShortToastMessage(
								TwitterDetailFragmentActivity.this.getApplicationContext(),
								MessageFormat.format("{0} {1}", user.getScreenName(), "followed"));
					}
				});
			}
		});
	}
	
	/**
	 * Only opens the helper's post dialog with the handle prefilled; sending happens in postTweet.
	 */
	public void reply(String twitterUser){
		mTwHelper.showPostDialog(twitterUser);
	}

	@Override
	public void postTweet(String tweet) {
		TwitterHelper helper = TwitterHelper.getInstance(this);
		setLoadingProgressBarVisible(true);
		// On success the fragment back stack is popped to close the post screen, then a toast is
		// shown. On failure the error is logged and a toast is shown, and the post screen stays
		// open.
		helper.tweet(tweet, new TwitterHelper.OnTweetListener() {

			@Override
			public void onTweetFinished(Status status) {
				// TWEET SUCCESS. LEAVE THE POST FRAGMENT STACK.

				getSupportFragmentManager().popBackStack();
				setLoadingProgressBarVisible(false);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortLocalizedToastMessage(
								TwitterDetailFragmentActivity.this,
								L.ALERT_TWITTER_SEND_SUCCESS,
								R.string.ALERT_TWITTER_SEND_SUCCESS);
					}
				});
			}

			@Override
			public void onTweetFailed(TwitterException error) {
				Log.d(TAG, "Tweet failed - " + error.getMessage());
				setLoadingProgressBarVisible(false);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ActivityUtility.showShortLocalizedToastMessage(
								TwitterDetailFragmentActivity.this,
								L.ALERT_TWITTER_SEND_FAIL,
								R.string.ALERT_TWITTER_SEND_FAIL);
					}
				});
			}

		});
	}

}
