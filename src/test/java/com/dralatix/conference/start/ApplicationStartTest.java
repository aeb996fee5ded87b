package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.event.EventsViewPagerFragment;
import com.dralatix.conference.event.WhatsOnNowListFragment;
import com.dralatix.conference.event.myschedule.MyScheduleListFragment;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ApplicationStartTest extends AppTestCase {

	@Test
	public void startShowsTheDefaultComponentAndADrawerTapLoadsAnother() {
		MainDrawerActivity drawer = startToDrawer();
		assertTrue(content(drawer) instanceof WhatsOnNowListFragment);
		assertEquals("What's On Now", drawer.getTitle().toString());

		assertSame(drawer, tapDrawerItem(drawer, "Events"));
		assertTrue(content(drawer) instanceof EventsViewPagerFragment);
		assertEquals("Events", drawer.getTitle().toString());
	}

	@Test
	public void loginRequiredComponentOpensAfterLoginThroughTheServer() {
		MainDrawerActivity drawer = startToDrawer();
		// The first login-required tap shows the warning and opens the login screen above it.
		Activity login = tapDrawerItem(drawer, "My Schedule");
		assertTrue(login instanceof ApplicationStart);
		login.onBackPressed();
		assertSame(drawer, settle());
		Fragment warning = content(drawer);
		assertTrue(warning instanceof LoginForComponentWarningFragment);
		assertEquals("My Schedule: Login Required",
		        ((TextView) warning.getView().findViewById(R.id.loginWarningTitle)).getText().toString());

		login = click(warning.getView().findViewById(R.id.loginWarningButton));
		assertTrue(login instanceof ApplicationStart);
		assertSame(login, logIn("anna", ""));
		assertEquals("Please enter your user name and password", ShadowToast.getTextOfLatestToast());
		assertSame(login, logIn("anna", "wrong"));
		assertEquals("Incorrect user name or password", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.loginPasswordEditText)).getText().toString());
		assertFalse(User.getUserLoggedIn());

		assertSame(drawer, logIn("anna", "anna2014"));
		assertTrue(User.getUserLoggedIn());
		assertTrue(content(drawer) instanceof MyScheduleListFragment);
	}

	private static Fragment content(MainDrawerActivity drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private Activity tapDrawerItem(MainDrawerActivity drawer, String title) {
		ListView list = (ListView) drawer.findViewById(R.id.leftDrawerContent).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((DrawerItem) list.getAdapter().getItem(i)).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return settle();
			}
		}
		throw new AssertionError("no drawer item " + title);
	}
}
