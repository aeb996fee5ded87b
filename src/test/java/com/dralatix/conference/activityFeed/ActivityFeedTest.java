/*
 * Checks the Activity Feed's rows against the local server's fixture at noon. Before Twitter
 * sign-in, the feed has a sign-in row where tweets would be. After sign-in, it merges the server's
 * tweets newest first with the other items and loads them a page at a time as the list is scrolled
 * to its end. rows reduces each row to one comparable string.
 */
package com.dralatix.conference.activityFeed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;
import com.dralatix.twitter.TwitterTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed over the local server's data, at about noon (placeNowAtNoon).
 */
public class ActivityFeedTest extends AppTestCase {

	private static final String LUNCH = "Pharma Congress @pharmacongress Lunch is served in the foyer. #Pharma2014";
	private static final String KEYNOTE = "Anna Berger @annaberger Great keynote this morning! #pharma2014";
	private static final String REGISTRATION = "Pharma Congress @pharmacongress Registration opens at 8:00 in Hall A.";

	@Test
	public void feedOffersSignInThenShowsTheServersItemsInOrderPageByPage() throws Exception {
		placeNowAtNoon();
		// The 48 expected rows are 4 leading rows, 37 tweets and 7 older items. They arrive in
		// pages of 20: 20 rows, then 40, then all 48, and a fourth scroll must add nothing.
		for (int i = 1; i <= 37; i++) {
			mServer.getTwitter().addTweet("annaberger", "Tweet " + i + " #pharma2014");
		}
		MainDrawerActivity drawer = startToDrawer();
		tapInDrawer(drawer, "Activity Feed");
		ListView list = list(content(drawer));
		// Blank, logo and arrow first, then newest first: an event starting in 60 min, the sign-in
		// (dated now) instead of tweets, an announcement, the event on now, the gallery, an announcement.
		assertEquals(Arrays.asList("", "Pharma 2014", "", "New Oncology Trials", "Sign in to Twitter", "Lunch is served",
				"Opening Keynote", "Day one", "Welcome to Berlin"), rows(list));

		// Row 4 is the sign-in row. approveSignIn completes the authorisation, and settle lets the
		// feed reload with tweets.
		tapRow(list, 4);
		TwitterTest.approveSignIn();
		settle();
		List<String> expected = new ArrayList<String>(Arrays.asList("", "Pharma 2014", "", "New Oncology Trials"));
		for (int i = 37; i >= 1; i--) {
			expected.add("Anna Berger @annaberger Tweet " + i + " #pharma2014");
		}
		// LUNCH, KEYNOTE and REGISTRATION are the fixture's own tweets. Each sits after the item
		// from its time, and the sign-in row is gone.
		expected.addAll(Arrays.asList("Lunch is served", LUNCH, "Opening Keynote", KEYNOTE, "Day one", "Welcome to Berlin", REGISTRATION));
		assertEquals(expected.subList(0, 20), rows(list));
		scrollToEnd(list);
		assertEquals(expected.subList(0, 40), rows(list));
		scrollToEnd(list);
		assertEquals(expected, rows(list));
		scrollToEnd(list);
		assertEquals(expected, rows(list));
	}

	private void scrollToEnd(ListView list) {
		// Selecting the last row is what makes the list ask for its next page, and settle waits
		// for that load.
		list.setSelection(list.getCount() - 1);
		settle();
	}

	/** Each row's title; a tweet's also its text. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			String title = text(row.findViewById(R.id.feedRowTitle));
			String text = text(row.findViewById(R.id.feedRowText));
			// Only a Twitter row with non-empty text gets its text appended. Other rows, and a
			// Twitter row without text, are compared by title alone.
			boolean tweet = "Twitter".equals(text(row.findViewById(R.id.feedRowType))) && !text.isEmpty();
			rows.add(tweet ? title + " " + text : title);
		}
		return rows;
	}
}
