/*
 * Exercises the Twitter component end to end against the stub server. openSignedInList signs in
 * from the drawer's empty list by playing the sign-in dialog's browser through approveSignIn. The
 * tests then read the list, post a reply, and retweet, favourite and follow from the detail
 * screen. Each action is checked by its toast and by the server's copy of tweet 1003. A third test
 * rebuilds the Twitter screen from its saved state outside AppTestCase's back stack.
 */
package com.dralatix.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class TwitterTest extends AppTestCase {

	@Test
	public void listShowsTheTagsTweetsAndAReplyWithTextIsPostedToIt() throws Exception {
		ListView list = openSignedInList();
		// #pharma2014 (any case) or from:pharmacongress, newest first; tweet 1004 has neither.
		assertEquals(Arrays.asList("Lunch is served in the foyer. #Pharma2014", "Great keynote this morning! #pharma2014",
				"Registration opens at 8:00 in Hall A."), texts(list, R.id.twitterRowText));

		// Row 0 is the newest tweet, whose server copy tweet1003 reads in the next test.
		Activity detail = tapRow(list, 0);
		assertTrue(detail instanceof TwitterDetailFragmentActivity);
		click(detail.findViewById(R.id.twitterDetailsButtonReply));
		FragmentManager fragments = ((FragmentActivity) detail).getSupportFragmentManager();
		// The reply form is a fragment found by its tag, pre-filled with the author's handle and a
		// space.
		EditText text = (EditText) fragments.findFragmentByTag(TwitterPostFragment.TAG).getView().findViewById(R.id.twitterPostEditText);
		assertEquals("@pharmacongress ", text.getText().toString());
		// Twitter refuses a reply without text.
		text.setText("");
		click(fragments.findFragmentByTag(TwitterPostFragment.TAG).getView().findViewById(R.id.twitterPostSendButton));
		assertEquals("Your tweet could not be sent", ShadowToast.getTextOfLatestToast());
		text.setText("@pharmacongress Thanks! #pharma2014");
		click(fragments.findFragmentByTag(TwitterPostFragment.TAG).getView().findViewById(R.id.twitterPostSendButton));
		assertEquals("Your tweet was sent", ShadowToast.getTextOfLatestToast());
		// After a sent tweet the form is removed, so the tag finds nothing.
		assertNull(fragments.findFragmentByTag(TwitterPostFragment.TAG));

		// Finishing lets settle pop the detail screen and resume the drawer, whose same list then
		// shows the new tweet first.
		detail.finish();
		assertTrue(settle() instanceof MainDrawerActivity);
		assertEquals("@pharmacongress Thanks! #pharma2014", texts(list, R.id.twitterRowText).get(0));
	}

	@Test
	public void retweetFavouriteAndFollowChangeTheTweetOnTheServer() throws Exception {
		Activity detail = tapRow(openSignedInList(), 0);
		// Copied before any action, to open a second detail screen of the same entry later.
		Intent sameEntry = new Intent(detail.getIntent());

		click(detail.findViewById(R.id.twitterDetailsButtonRetweet));
		assertEquals("Retweeted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, tweet1003().getInt("retweet_count"));
		click(detail.findViewById(R.id.twitterDetailsButtonRetweet));
		// The refused second retweet leaves the count at 1.
		assertEquals("Retweet failed. You have already retweeted this. ", ShadowToast.getTextOfLatestToast());
		assertEquals(1, tweet1003().getInt("retweet_count"));

		click(detail.findViewById(R.id.twitterDetailsButtonFavorite));
		assertEquals("Tweet favorited", ShadowToast.getTextOfLatestToast());
		assertTrue(tweet1003().getBoolean("favorited"));
		// A second screen of the same list entry holds the copy from before: favouriting it again fails.
		Activity second = open(sameEntry, -1);
		settle();
		click(second.findViewById(R.id.twitterDetailsButtonFavorite));
		assertEquals("Favorite failed. Please try again later", ShadowToast.getTextOfLatestToast());
		second.finish();
		// Finishing the second screen brings back the same first instance, not a new one.
		assertSame(detail, settle());
		// The first screen saw its own favourite succeed, so this tap unfavourites.
		click(detail.findViewById(R.id.twitterDetailsButtonFavorite));
		assertEquals("Tweet unfavorited", ShadowToast.getTextOfLatestToast());
		assertFalse(tweet1003().getBoolean("favorited"));

		click(detail.findViewById(R.id.twitterFollowBtn));
		assertEquals("pharmacongress followed", ShadowToast.getTextOfLatestToast());
		assertTrue(tweet1003().getJSONObject("user").getBoolean("following"));
		click(detail.findViewById(R.id.twitterFollowBtn));
		assertEquals("Follow failed. You are already following this. ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTwitterScreenRecreatedFromItsSavedStateShowsOneFeed() throws Exception {
		startToDrawer();
		// The intent carries the component's index from the configuration that startToDrawer has
		// parsed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterFragmentActivity.class)
				.putExtra("component_index", QMComponent.getComponentByName("Twitter").getComponentIndex());
		// Built outside AppTestCase's stack, so stopAll does not close it and the test closes it
		// at the end.
		ActivityController<TwitterFragmentActivity> screen = Robolectric.buildActivity(TwitterFragmentActivity.class, intent).setup();
		settle();
		// recreate saves the state, destroys the screen and creates a new instance, so any
		// fragment restored from the saved state and any fragment added afresh both show up in the
		// count below.
		screen.recreate();
		settle();
		int feeds = 0;
		for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
			feeds += fragment instanceof TwitterMainFragment ? 1 : 0;
		}
		assertEquals(1, feeds);
		screen.pause().stop().destroy();
	}

	/**
	 * Plays the browser of the sign-in dialog: opens the authorization page, which sends it on to
	 * the app's callback.
	 */
	public static void approveSignIn() throws Exception {
		// The sign-in dialog's view is a WebView, and its last loaded URL is the authorization
		// page.
		WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location header can be handed to the
		// WebViewClient as a browser would hand it on.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// The client must claim the callback URL by returning true.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location")));
	}

	/** The Twitter component from the drawer, signed in from its empty list. */
	private ListView openSignedInList() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Twitter");
		ListView list = list(content(drawer));
		assertEquals("Sign in to Twitter", text(list.getEmptyView().findViewById(R.id.listEmptyTitle)));
		// Clicking the empty view starts the sign-in that shows the dialog approveSignIn reads.
		click(list.getEmptyView());
		approveSignIn();
		settle();
		return list;
	}

	private JSONObject tweet1003() throws Exception {
		return mServer.getTwitter().getTweet(1003);
	}
}
