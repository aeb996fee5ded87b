/*
 * Drives the settings screen end to end under Robolectric. Each test reaches it from the drawer's
 * menu, which sends a logged-out user to the login first. Afterwards it checks what the local test
 * server, User and the event locale hold. The tests cover saving the contact preferences and
 * logging out, switching the event's language by a download that Back can cancel, and the tap
 * order that unlocks the developer settings. openSettingsLoggedIn and openLanguages are the shared
 * way in, and the nested shadow turns ordered broadcasts into plain ones for the whole class.
 */
package com.dralatix.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.developer.QMDeveloperSettingsFragmentActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.AppTestCase;
import com.dralatix.ui.UiBlockerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * The class-level Config installs the shadow for every test here, so each ordered broadcast the
 * app sends during these tests goes out as a plain one.
 */
@Config(shadows = SettingsActivityTest.OneBroadcastAtATime.class)
public class SettingsActivityTest extends AppTestCase {

	/**
	 * Robolectric hands a receiver the result of its next ordered broadcast when that is sent, so
	 * the download's progress broadcasts, sent from its thread faster than the main looper runs,
	 * would overlap; Android delivers them one after another, as plain broadcasts do here.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class OneBroadcastAtATime extends ShadowContextImpl {
		@Implementation
		protected void sendOrderedBroadcast(Intent intent, String permission) {
			// Delegating to sendBroadcast keeps the intent and permission but drops the ordering,
			// so no receiver's result is handed on to another.
			sendBroadcast(intent, permission);
		}
	}

	@Test
	public void preferencesAreSavedOnTheServerAndLogoutReturnsToLogin() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		SettingsActivity settings = openSettingsLoggedIn(drawer);
		CheckBox email = (CheckBox) settings.findViewById(R.id.settingsEmailCheckBox);
		CheckBox phone = (CheckBox) settings.findViewById(R.id.settingsPhoneCheckBox);
		// anna's settings as the login returned them
		assertTrue(email.isChecked());
		assertFalse(phone.isChecked());

		// Both boxes are inverted before Save; the drawer coming back in front shows that saving
		// also closes the settings.
		email.setChecked(false);
		phone.setChecked(true);
		shadowOf(settings).clickMenuItem(R.id.save);
		assertSame(drawer, settle());
		JSONObject anna = mServer.getData().getAttendee("A1");
		// The server record stores the preferences as 0 or 1 integers. allowMessage, which the
		// test never touched, must still be 1, so the save did not clear it.
		assertEquals(0, anna.getInt("allowEmail"));
		assertEquals(1, anna.getInt("allowPhone"));
		assertEquals(1, anna.getInt("allowMessage"));
		// User keeps its own copy of the same preferences, and the save updates it too.
		assertEquals(0, User.getUserEmailSetting());
		assertEquals(1, User.getUserPhoneSetting());

		shadowOf(drawer).clickMenuItem(R.id.settings);
		// The cast expects the settings directly this time, because the user is still logged in
		// and no login screen comes between.
		settings = (SettingsActivity) settle();
		assertTrue(((CheckBox) settings.findViewById(R.id.settingsPhoneCheckBox)).isChecked());
		// Logout leads to the start screen with its login form shown, and it resets the attendee
		// id to the empty string.
		Activity login = click(settings.findViewById(R.id.settingsLogoutButton));
		assertTrue(login instanceof ApplicationStart);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		assertFalse(User.getUserLoggedIn());
		assertEquals("", User.getUserAttendeeId());
	}

	@Test
	public void aLanguageChangeDownloadsTheDatabaseInThatLanguageAndBackCancelsIt() {
		SettingsActivity settings = openSettingsLoggedIn(startToDrawer());
		// Remembered so the cancelled download can be shown to leave the locale unchanged.
		String before = MySnapEvent.getCurrentSnapEventSelectedLocale();
		assertEquals("Settings", settings.getTitle().toString());

		// Back while the download runs: the service stops it and the language stays.
		ListView languages = openLanguages(settings);
		// Row 1 is Deutsch, as openLanguages asserts. performItemClick needs a row view, so the
		// adapter builds one.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		// Only the main looper is idled, so the blocking fragment can be checked while the
		// download is still running.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG).isVisible());
		// Back goes through onKeyDown, the path a hardware key takes, while the blocker is shown.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(settings, settle());
		assertEquals("Change language canceled.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertNull(settings.getSupportFragmentManager().findFragmentByTag(UiBlockerFragment.TAG));
		// The label table is still the English one after the cancel.
		assertEquals("Settings", L.getString(L.LABEL_SETTINGS, ""));
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();

		// This time the download runs to its end. The settings stay in front, the locale becomes
		// de_DE, the language list is closed and the title is read again in German.
		assertSame(settings, tapRow(openLanguages(settings), 1));
		assertEquals("de_DE", MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("language"));
		assertEquals("Einstellungen", settings.getTitle().toString());
	}

	@Test
	public void onlyTheSevenTapCombinationOpensTheDeveloperSettings() {
		SettingsActivity settings = openSettingsLoggedIn(startToDrawer());
		View left = settings.findViewById(R.id.settingsDevButtonLeft);
		View right = settings.findViewById(R.id.settingsDevButtonRight);
		// This attempt matches the unlock in its first five taps and differs only at the sixth
		// (right instead of left). A check on length or on the opening taps alone would let it
		// through, and every tap must leave the settings in front.
		View[] wrong = { left, right, left, right, left, right, right };
		for (View key : wrong) {
			assertSame(settings, click(key));
		}
		View[] unlock = { left, right, left, right, left, left, right };
		// The unlock follows the failed attempt directly, which shows that wrong taps do not block
		// a fresh correct sequence.
		for (View key : unlock) {
			click(key);
		}
		assertTrue(top() instanceof QMDeveloperSettingsFragmentActivity);
	}

	/** The drawer menu's Settings asks for the login first, then opens the settings. */
	private SettingsActivity openSettingsLoggedIn(MainDrawerActivity drawer) {
		shadowOf(drawer).clickMenuItem(R.id.settings);
		assertTrue(settle() instanceof ApplicationStart);
		// The cast fails the test if logging in lands anywhere but the settings.
		return (SettingsActivity) logIn("anna", "anna2014");
	}

	private ListView openLanguages(SettingsActivity settings) {
		Button button = (Button) settings.findViewById(R.id.languageButton);
		// The language row must be visible for this event before its button is tapped.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.languageContainer).getVisibility());
		click(button);
		// The list belongs to the fragment tagged language that the button shows. Its item 1 must
		// be Deutsch, because both callers tap row 1 to pick German.
		ListView list = (ListView) settings.getSupportFragmentManager().findFragmentByTag("language").getView()
		        .findViewById(R.id.listView);
		assertEquals("Deutsch", list.getAdapter().getItem(1).toString());
		return list;
	}
}
