/*
 * Checks the main drawer's life cycle against the local server. It verifies the component the
 * drawer loads first, that a drawer tap swaps the content fragment and sets the title, and that
 * the receiver for application.xml updates is registered only while the drawer is shown. It also
 * walks a login-required component through the warning and the login screen before it opens. The
 * rebuild and rotation checks count fragments in the menu area with the menus helper, because a
 * duplicated menu fragment would otherwise go unnoticed.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dralatix.conference.event.EventsViewPagerFragment;
import com.dralatix.conference.event.WhatsOnNowListFragment;
import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ApplicationStartTest extends AppTestCase {

	@Test
	public void startShowsTheDefaultComponentAndADrawerTapLoadsAnother() {
		MainDrawerActivity drawer = startToDrawer();
		// With no tap yet, the content is the default component, and the title follows it.
		assertTrue(content(drawer) instanceof WhatsOnNowListFragment);
		assertEquals("What's On Now", drawer.getTitle().toString());

		assertSame(drawer, tapInDrawer(drawer, "Events"));
		assertTrue(content(drawer) instanceof EventsViewPagerFragment);
		assertEquals("Events", drawer.getTitle().toString());

		// Opening and closing the drawer keeps the loaded component.
		Fragment events = content(drawer);
		DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.layout);
		// Passing false turns off the animation, so opening and closing take effect at once;
		// getting the same fragment instance back shows the drawer did not reload its content.
		layout.openDrawer(GravityCompat.START, false);
		layout.closeDrawer(GravityCompat.START, false);
		settle();
		assertSame(events, content(drawer));
		assertEquals("Events", drawer.getTitle().toString());
	}

	@Test
	public void theDrawerListensForANewApplicationXmlWhileShownAndKeepsOneMenuWhenItOrARotationRebuildsIt() {
		MainDrawerActivity drawer = startToDrawer();
		Intent xmlUpdated = new Intent("com.dralatix.quickstart.database.xmlUpdated");
		// Exactly one receiver matches the update intent while the drawer is in front.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(xmlUpdated).size());
		// As the update service announces a new application.xml: the drawer rebuilds its menu on its next start.
		drawer.sendBroadcast(xmlUpdated);
		// Opening the login screen takes the drawer out of view, and the count of zero shows its
		// receiver was unregistered; Back brings it back with one receiver, not two.
		Activity login = tapInDrawer(drawer, "My Schedule");
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(xmlUpdated).size());
		login.onBackPressed();
		assertSame(drawer, settle());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(xmlUpdated).size());
		// The broadcast made the drawer rebuild its menu on return, and that rebuild must replace
		// the menu fragment rather than add a second one.
		assertEquals(1, menus(drawer));

		ActivityController<MainDrawerActivity> rotated = Robolectric.buildActivity(MainDrawerActivity.class, drawer.getIntent())
		        .setup().recreate();
		settle();
		assertEquals(1, menus(rotated.get()));
		assertTrue(content(rotated.get()) instanceof WhatsOnNowListFragment);
		rotated.pause().stop().destroy();
	}

	/** The number of fragments in the drawer's menu area. */
	private static int menus(MainDrawerActivity drawer) {
		int menus = 0;
		for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
			// Fragments are counted by the container id they sit in; only fragments held directly
			// by the activity's manager are listed, not their children.
			menus += fragment.getId() == R.id.leftDrawerContent ? 1 : 0;
		}
		return menus;
	}

	@Test
	public void loginRequiredComponentOpensAfterLoginThroughTheServer() {
		MainDrawerActivity drawer = startToDrawer();
		// The first login-required tap shows the warning and opens the login screen above it.
		Activity login = tapInDrawer(drawer, "My Schedule");
		assertTrue(login instanceof ApplicationStart);
		// Backing out of the login screen returns to the drawer, which now shows the login warning
		// in place of the component.
		login.onBackPressed();
		assertSame(drawer, settle());
		Fragment warning = content(drawer);
		assertTrue(warning instanceof LoginForComponentWarningFragment);
		assertEquals("My Schedule: Login Required",
		        text(warning.getView().findViewById(R.id.loginWarningTitle)));

		login = click(warning.getView().findViewById(R.id.loginWarningButton));
		assertTrue(login instanceof ApplicationStart);
		// An empty password keeps the same login activity and shows a toast. A wrong password also
		// clears the password field and leaves the user logged out.
		assertSame(login, logIn("anna", ""));
		assertEquals("Please enter your user name and password", ShadowToast.getTextOfLatestToast());
		assertSame(login, logIn("anna", "wrong"));
		assertEquals("Incorrect user name or password", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(login.findViewById(R.id.loginPasswordEditText)));
		assertFalse(User.getUserLoggedIn());

		// Only the correct password closes the login and returns to the drawer, which then loads
		// the component the warning stood in for.
		assertSame(drawer, logIn("anna", "anna2014"));
		assertTrue(User.getUserLoggedIn());
		assertTrue(content(drawer) instanceof MyScheduleListFragment);
	}
}
