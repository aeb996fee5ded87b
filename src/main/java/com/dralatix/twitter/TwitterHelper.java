/*
 * Holds one Twitter client for the process. createTwitter builds it from the component's consumer
 * key and the stored access token, and it is rebuilt after login stores a new token. Each action
 * method runs one call through TwitterTask, which does the network work on a new thread and hands
 * the result or the TwitterException to a listener on the main thread. getFeedsSynchronous is the
 * exception: it runs on its caller's thread and is used by TwitterLoadTweetAsyncTask. login needs
 * a context that can show a dialog, and showPostDialog needs a FragmentActivity.
 */
package com.dralatix.twitter;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.utility.QMSharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Single entry point to Twitter. Base URLs come from twitter4j's own configuration
 * (twitter4j.properties); the consumer key and secret from the Twitter component's arguments when
 * it has them. The access token got by login is kept in the shared preferences. Listener
 * callbacks run on the main thread.
 */
public class TwitterHelper {

	private static final String TAG = TwitterHelper.class.getSimpleName();
	/**
	 * Preference keys of the access token pair. requireLogin checks only the token, not the
	 * secret.
	 */
	private static final String PREF_ACCESS_TOKEN = "twitterAccessToken";
	private static final String PREF_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
	/**
	 * login asks for this callback and showLoginDialog watches for it, so both must use the same
	 * value.
	 */
	private static final String CALLBACK_URL = "dralatix-twitter://callback";

	/**
	 * Created on the first getInstance call and kept for the whole process.
	 */
	private static TwitterHelper sInstance;

	/**
	 * The context of the latest getInstance call; showPostDialog and login show their views in it.
	 */
	private Context mContext;
	/**
	 * Replaced after a login, because a client's configuration is fixed when it is built.
	 */
	private Twitter mTwitter;

	/**
	 * Synchronized so that two threads can't create two instances. Every call points mContext at
	 * the caller's context, so the latest caller's context is the one used.
	 */
	public static synchronized TwitterHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TwitterHelper(context);
		}
		sInstance.mContext = context;
		return sInstance;
	}

	private TwitterHelper(Context context) {
		mContext = context;
		// mContext is set first because createTwitter reads the preferences through it.
		mTwitter = createTwitter();
	}

	private Twitter createTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		QMComponent component = QMComponent.getComponentByName(QMComponent.NAMES.TWITTER);
		// A null component or an empty key leaves the consumer pair unset here.
		if (component != null && !TextUtils.isEmpty(component.getArgument(QMComponentKeys.TwitterKeys.TWITTER_CON_KEY))) {
			builder.setOAuthConsumerKey(component.getArgument(QMComponentKeys.TwitterKeys.TWITTER_CON_KEY));
			builder.setOAuthConsumerSecret(component.getArgument(QMComponentKeys.TwitterKeys.TWITTER_CON_SECRET));
		}
		// The stored token is used only when one exists. Before login the client is built without
		// one.
		if (!requireLogin()) {
			builder.setOAuthAccessToken(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, PREF_ACCESS_TOKEN));
			builder.setOAuthAccessTokenSecret(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, PREF_ACCESS_TOKEN_SECRET));
		}
		return new TwitterFactory(builder.build()).getInstance();
	}

	/**
	 * @return true while no access token is held
	 */
	public boolean requireLogin() {
		// The preferences are read on every call, so this turns false as soon as login stores a
		// token.
		return TextUtils.isEmpty(QMSharedPreferenceUtility.getStringSharedPreferences(mContext, PREF_ACCESS_TOKEN));
	}

	/**
	 * Searches the tweets matching any of the terms, newest first, at most count of them, with ids
	 * up to maxId (-1 for the newest). Runs on the calling thread.
	 * @return the tweets, or null when the search failed
	 */
	public List<Status> getFeedsSynchronous(ArrayList<String> searchTerms, long maxId, int count, TwitterLoadTweetAsyncTask.LoadTweetResponder responder) {
		// Both responder methods run on this thread, one before and one after the search.
		// tweetsLoaded also gets null on failure.
		responder.loadingTweets();
		List<Status> tweets = null;
		try {
			// Example: the terms [a, b] make the query "a OR b".
			Query query = new Query(TextUtils.join(" OR ", searchTerms));
			query.setCount(count);
			// -1 means no upper bound, so the newest tweets come back.
			if (maxId != -1) {
				query.setMaxId(maxId);
			}
			tweets = mTwitter.search(query).getTweets();
		} catch (TwitterException e) {
			// Only TwitterException is caught here. The failure is logged and tweets stays null.
			Log.d(TAG, "Search failed - " + e.getMessage());
		}
		responder.tweetsLoaded(tweets);
		return tweets;
	}

	/**
	 * Like the other actions, this returns at once. The listener gets exactly one of its two
	 * methods, on the main thread.
	 */
	public void getTweet(final long statusId, final OnStatusListener listener) {
		new TwitterTask<Status>() {

			@Override
			protected Status call() throws TwitterException {
				return mTwitter.showStatus(statusId);
			}

			@Override
			protected void onFinished(Status result) {
				listener.onTwitterStatusFinished(result);
			}

			@Override
			protected void onFailed(TwitterException error) {
				listener.onTwitterStatusFailed(error);
			}
		}.execute();
	}

	public void retweet(final long statusId, final OnRetweetListener listener) {
		new TwitterTask<Status>() {

			@Override
			protected Status call() throws TwitterException {
				return mTwitter.retweetStatus(statusId);
			}

			@Override
			protected void onFinished(Status result) {
				listener.onRetweetFinished(result);
			}

			@Override
			protected void onFailed(TwitterException error) {
				listener.onRetweetFailed(error);
			}
		}.execute();
	}

	/**
	 * Favorites the tweet, or unfavorites it when it is already favorited.
	 */
	public void favorite(final Status status, final OnFavouriteListener listener) {
		new TwitterTask<Status>() {

			@Override
			protected Status call() throws TwitterException {
				// Decided from the state the Status had when it was loaded, not by asking the
				// server.
				if (status.isFavorited()) {
					return mTwitter.destroyFavorite(status.getId());
				}
				return mTwitter.createFavorite(status.getId());
			}

			@Override
			protected void onFinished(Status result) {
				listener.onFavouriteFinished(result);
			}

			@Override
			protected void onFailed(TwitterException error) {
				listener.onFavouriteFailed(error);
			}
		}.execute();
	}

	public void follow(final long userId, final OnFollowListener listener) {
		new TwitterTask<User>() {

			@Override
			protected User call() throws TwitterException {
				// createFriendship returns the user who is now followed.
				return mTwitter.createFriendship(userId);
			}

			@Override
			protected void onFinished(User result) {
				listener.onFollowFinished(result);
			}

			@Override
			protected void onFailed(TwitterException error) {
				listener.onFollowFailed(error);
			}
		}.execute();
	}

	public void tweet(final String text, final OnTweetListener listener) {
		new TwitterTask<Status>() {

			@Override
			protected Status call() throws TwitterException {
				return mTwitter.updateStatus(text);
			}

			@Override
			protected void onFinished(Status result) {
				listener.onTweetFinished(result);
			}

			@Override
			protected void onFailed(TwitterException error) {
				listener.onTweetFailed(error);
			}
		}.execute();
	}

	/**
	 * Shows the post fragment over the current activity, on the back stack, with the text filled
	 * in. The activity gets the text through TwitterPostFragment.TwitterPostListener.
	 */
	public void showPostDialog(String prefill) {
		// mContext must be a FragmentActivity here, or the cast fails.
		FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
		// Because the transaction is on the back stack, Back closes the dialog.
		transaction.addToBackStack(null);
		TwitterPostFragment.newInstance(prefill).show(transaction, TwitterPostFragment.TAG);
	}

	/**
	 * Signs in: the authorization page of a request token is shown in a dialog, and the access
	 * token it leads to is kept. onLoggedIn runs on the main thread after a successful sign-in.
	 */
	public void login(final Runnable onLoggedIn) {
		// Captured now because later getInstance calls can point mContext elsewhere before the
		// request token arrives. The dialog must open in the caller's context.
		final Context context = mContext;
		new TwitterTask<RequestToken>() {

			@Override
			protected RequestToken call() throws TwitterException {
				return mTwitter.getOAuthRequestToken(CALLBACK_URL);
			}

			@Override
			protected void onFinished(RequestToken requestToken) {
				showLoginDialog(context, requestToken, onLoggedIn);
			}

			@Override
			protected void onFailed(TwitterException error) {
				// A failure is only logged, and onLoggedIn never runs.
				Log.d(TAG, "Login failed - " + error.getMessage());
			}
		}.execute();
	}

	private void showLoginDialog(Context context, final RequestToken requestToken, final Runnable onLoggedIn) {
		// The dialog is built before the WebView client, so the client can dismiss it.
		WebView webView = new WebView(context);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(webView).create();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other page, such as the authorization steps, loads in the WebView as usual,
				// because this returns false.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// The callback URL is never loaded, because the method returns true. The dialog
				// closes whether or not the sign-in succeeded.
				dialog.dismiss();
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// Without an oauth_verifier parameter, no access token is requested and onLoggedIn
				// doesn't run.
				if (verifier != null) {
					new TwitterTask<AccessToken>() {

						@Override
						protected AccessToken call() throws TwitterException {
							return mTwitter.getOAuthAccessToken(requestToken, verifier);
						}

						@Override
						protected void onFinished(AccessToken accessToken) {
							QMSharedPreferenceUtility.putStringSharedPreferences(mContext, PREF_ACCESS_TOKEN, accessToken.getToken());
							QMSharedPreferenceUtility.putStringSharedPreferences(mContext, PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
							// Rebuilt after the tokens are saved, because createTwitter adds a
							// token only once requireLogin sees one. Before the save, the
							// preference is empty and the client has no token; after it, the
							// client gets the token.
							mTwitter = createTwitter();
							onLoggedIn.run();
						}

						@Override
						protected void onFailed(TwitterException error) {
							Log.d(TAG, "Login failed - " + error.getMessage());
						}
					}.execute();
				}
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.show();
	}

	/**
	 * Runs one Twitter call on a thread of its own and reports its result or error on the main
	 * thread.
	 */
	private abstract static class TwitterTask<T> implements Runnable {

		/**
		 * Runs on the worker thread and may block.
		 */
		protected abstract T call() throws TwitterException;

		/**
		 * onFinished and onFailed run on the main thread, so they may touch views.
		 */
		protected abstract void onFinished(T result);

		protected abstract void onFailed(TwitterException error);

		void execute() {
			// Each call gets a new thread, so calls started together can finish in any order.
			new Thread(this).start();
		}

		@Override
		public void run() {
			// Bound to the main looper, so posts from this worker thread reach the main thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			try {
				// Only a TwitterException leads to onFailed. Any result, even null, goes to
				// onFinished.
				final T result = call();
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						onFinished(result);
					}
				});
			} catch (final TwitterException e) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						onFailed(e);
					}
				});
			}
		}
	}

	/**
	 * Each listener pairs a success method with a failure method, and TwitterTask calls exactly
	 * one of them on the main thread.
	 */
	public interface OnTweetListener {
		void onTweetFinished(Status status);
		void onTweetFailed(TwitterException exception);
	}

	public interface OnStatusListener {
		void onTwitterStatusFinished(Status status);
		void onTwitterStatusFailed(TwitterException exception);
	}

	public interface OnRetweetListener {
		void onRetweetFinished(Status status);
		void onRetweetFailed(TwitterException exception);
	}

	public interface OnFavouriteListener {
		void onFavouriteFinished(Status status);
		void onFavouriteFailed(TwitterException exception);
	}

	public interface OnFollowListener {
		void onFollowFinished(User user);
		void onFollowFailed(TwitterException exception);
	}
}
