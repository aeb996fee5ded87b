/*
 * Opens the developer settings screen and checks three things. The locale checkbox swaps localized
 * strings for their keys and back. The drawer checkbox changes the main component key of a
 * nine-icon home. The export button copies the event folder to external storage. The home-screen
 * container list is replaced through reflection with a parsed one-container XML, so the drawer
 * toggle has a nine-icon home to act on. The export runs twice: first against a plain file where
 * the folder should go, so it fails, then with that file removed, so it succeeds.
 */
package com.dralatix.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.testsupport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

public class QMDeveloperSettingsFragmentActivityTest extends AppTestCase {

	@Test
	public void togglesChangeTheHomeKeyAndTheStringsAndTheExportCopiesTheEventFolder() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		QMDeveloperSettingsFragmentActivity developer = (QMDeveloperSettingsFragmentActivity) open(
		        QMActionBarFragmentActivity.getDetailsIntent(drawer, null, "SettingsDeveloper"), -1);
		settle();

		// With the checkbox off the label resolves to its text, with it on to the key's name; each
		// toggle flips the state, so two toggles restore it.
		assertEquals("Score", L.getString(L.LABEL_SCORE, ""));
		toggle(developer, R.id.settingsShowLocaleCheckbox);
		assertEquals("LABEL_SCORE", L.getString(L.LABEL_SCORE, ""));
		toggle(developer, R.id.settingsShowLocaleCheckbox);
		assertEquals("Score", L.getString(L.LABEL_SCORE, ""));

		// A nine-icon home has no drawer, unless the developer asks for it.
		Field containers = Class.forName(QMSnapEvent.class.getName() + "$HOMESCREEN").getDeclaredField("homeScreenContainers");
		containers.setAccessible(true);
		// The XML is parsed into a DOM, and the containers element list is handed to
		// QMHomeScreenContainer.parse; its single container has key main and type nineIcon.
		containers.set(null, QMHomeScreenContainer.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
		        .parse(new ByteArrayInputStream("<containers platform=\"android\"><container key=\"main\" type=\"nineIcon\"/></containers>"
		                .getBytes("UTF-8"))).getElementsByTagName("containers")));
		assertEquals("Home", QMComponentKeys.getMainEventQMComponentKey(developer));
		toggle(developer, R.id.settingsShowDrawerCheckbox);
		assertEquals("HomeDrawer", QMComponentKeys.getMainEventQMComponentKey(developer));
		toggle(developer, R.id.settingsShowDrawerCheckbox);
		assertEquals("Home", QMComponentKeys.getMainEventQMComponentKey(developer));

		// The subtitle joins the event name and the app id with a hyphen.
		assertEquals("Pharma Congress 2014-pharma2014", text(developer.findViewById(R.id.save_db_txt_subtitle)));
		// The decrypted database is produced for the export and must not remain after either
		// attempt.
		File decrypted = new File(QMGlobalsXMLParser.getSnapEventXMLPathOrDefault(), "db/decrypted_ConferenceDB.db");
		// A file where the export folder goes makes the copy fail.
		File folder = new File(Environment.getExternalStorageDirectory(), "DralaTix");
		folder.getParentFile().mkdirs();
		// createNewFile returns true only when nothing existed at that path, so the folder's place
		// was free beforehand.
		assertTrue(folder.createNewFile());
		click(developer.findViewById(R.id.save_db));
		assertEquals("Snap content export Fail!", ShadowToast.getTextOfLatestToast());
		// No progress dialog fragment is left behind, whether the export failed or succeeded.
		assertNull(developer.getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG));
		assertFalse(decrypted.exists());

		assertTrue(folder.delete());
		click(developer.findViewById(R.id.save_db));
		assertEquals("Snap content export success!", ShadowToast.getTextOfLatestToast());
		assertNull(developer.getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG));
		// The export folder's name is the app id followed directly by the event name, with no
		// separator.
		File export = new File(folder, "pharma2014Pharma Congress 2014");
		assertTrue(new File(export, "application.xml").isFile());
		assertTrue(new File(export, "db/decrypted_ConferenceDB.db").isFile());
		assertFalse(decrypted.exists());
	}

	/** A checkbox has no click listener of its own: performClick toggles it and reports false. */
	private void toggle(QMDeveloperSettingsFragmentActivity developer, int id) {
		developer.findViewById(id).performClick();
		settle();
	}
}
