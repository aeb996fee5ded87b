/*
 * Drives exhibitor check-in and the game leaderboard end to end through the local server. The
 * drawer's check-in entry first demands a login; then the pin code form is fed a table of codes
 * and each toast is checked. After that, the server's stored score and the game pager's two web
 * pages must agree. A standalone game activity is then recreated to check that rotation leaves a
 * single pager. The page helper reads back the HTML Robolectric recorded for a web view, so the
 * assertions inspect what was loaded, not what was rendered.
 */
package com.dralatix.conference.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTestCase {

	@Test
	public void aCheckInEarnsPointsOnceAndTheLeaderboardShowsTheScore() {
		MainDrawerActivity drawer = startToDrawer();
		// The check-in entry needs a login, so the tap lands on the login screen; logging in
		// returns to the drawer with the check-in form as its content.
		assertTrue(tapInDrawer(drawer, "Exhibitor Check-in") instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		PinCodeFragment checkIn = (PinCodeFragment) content(drawer);

		// The rows run in order and depend on each other. The second row succeeds once and awards
		// the points, so the same code in the third row must be refused; reordering the rows
		// changes the expected toasts.
		String[][] codes = { { "", "Please fill in all fields" }, { "4711", "You earned 10 points at Novapharm GmbH." },
		        { "4711", "You have already checked in at Novapharm GmbH." }, { "0000", "Unknown check-in code" } };
		for (String[] code : codes) {
			EditText input = (EditText) checkIn.getView().findViewById(R.id.checkInEditText);
			input.setText(code[0]);
			click(checkIn.getView().findViewById(R.id.checkInButton));
			assertEquals(code[1], ShadowToast.getTextOfLatestToast());
			// The field stays enabled after every outcome, success or failure, so the next row can
			// type into it.
			assertTrue(input.isEnabled());
		}
		// Only the first successful check-in counts: after four attempts the server holds 10
		// points for attendee A1.
		assertEquals(10, mServer.getData().getGameScore("A1"));

		tapInDrawer(drawer, "Game");
		Fragment game = content(drawer);
		assertTrue(game instanceof GamePagerFragment);
		assertTrue(page(game, 0).contains("Visit the exhibitors and enter the code shown at each booth to earn points."));
		String leaderboard = page(game, 1);
		assertTrue(leaderboard, leaderboard.contains("Your Score: <span class=\"score yourscore\">10</span>"));
		assertTrue(leaderboard, leaderboard.contains("<tr><td>Anna Berger</td><td>10</td></tr>"));
		// The page is loaded whole, with the stylesheet's # selectors that would end a data: URL.
		assertTrue(leaderboard, leaderboard.contains("#gameLeaderboard caption {"));

		// The game's own screen keeps one pager when rotated.
		ActivityController<GameFragmentActivity> rotated = Robolectric.buildActivity(GameFragmentActivity.class,
		        new Intent(drawer, GameFragmentActivity.class)).setup().recreate();
		settle();
		// After recreate, exactly one fragment sits in the activity's manager; a second pager
		// added on rebuild would make this 2.
		assertEquals(1, rotated.get().getSupportFragmentManager().getFragments().size());
		assertTrue(page(rotated.get().getSupportFragmentManager().getFragments().get(0), 1).contains("Your Score"));
		// The controller is driven through pause, stop and destroy so the rebuilt activity ends
		// within the test.
		rotated.pause().stop().destroy();
	}

	/** The HTML last loaded, with its base URL, into the web view of the game's page 0 (instruction) or 1 (leaderboard). */
	private static String page(Fragment game, int index) {
		// The pager's child fragments are taken by position, so index 0 and 1 depend on the order
		// in which the pager holds its pages.
		WebView web = (WebView) game.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.qmWebViewWebView);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
