package com.dralatix.conference.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTestCase {

	@Test
	public void aCheckInEarnsPointsOnceAndTheLeaderboardShowsTheScore() {
		MainDrawerActivity drawer = startToDrawer();
		tapDrawerItem(drawer, "Exhibitor Check-in");
		assertTrue(settle() instanceof ApplicationStart);
		assertEquals(drawer, logIn("anna", "anna2014"));
		PinCodeFragment checkIn = (PinCodeFragment) content(drawer);

		String[][] codes = { { "", "Please fill in all fields" }, { "4711", "You earned 10 points at Novapharm GmbH." },
		        { "4711", "You have already checked in at Novapharm GmbH." }, { "0000", "Unknown check-in code" } };
		for (String[] code : codes) {
			EditText input = (EditText) checkIn.getView().findViewById(R.id.checkInEditText);
			input.setText(code[0]);
			click(checkIn.getView().findViewById(R.id.checkInButton));
			assertEquals(code[1], ShadowToast.getTextOfLatestToast());
			assertTrue(input.isEnabled());
		}
		assertEquals(10, mServer.getData().getGameScore("A1"));

		tapDrawerItem(drawer, "Game");
		settle();
		Fragment game = content(drawer);
		assertTrue(game instanceof GamePagerFragment);
		assertTrue(page(game, 0).contains("Visit the exhibitors and enter the code shown at each booth to earn points."));
		String leaderboard = page(game, 1);
		assertTrue(leaderboard, leaderboard.contains("Your Score: <span class=\"score yourscore\">10</span>"));
		assertTrue(leaderboard, leaderboard.contains("<tr><td>Anna Berger</td><td>10</td></tr>"));
	}

	private static Fragment content(MainDrawerActivity drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The HTML last loaded into the web view of the game's page 0 (instruction) or 1 (leaderboard). */
	private static String page(Fragment game, int index) {
		WebView web = (WebView) game.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.qmWebViewWebView);
		return index == 0 ? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data;
	}

	private void tapDrawerItem(MainDrawerActivity drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DrawerItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}
}
