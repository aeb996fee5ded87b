/*
 * Starts the single-event app from its first launch against the stub server. It checks the default
 * download in the device language, the language dialog shown when the device language is not
 * offered, the error screens when the server is down, and a cancelled download. The server is
 * stopped and started again between steps, so the failure screens come from real failed requests.
 * holdServer blocks the server's replies from another thread so that a cancel can land before the
 * download answers.
 */
package com.dralatix.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class SingleEventFragmentActivityTest extends AppTestCase {

	/**
	 * The event database is stored here once the download completes; the cancel test checks that
	 * it is absent.
	 */
	private static final File EVENT_DB = new File(APP_FILES, "events/pharma2014/db/ConferenceDB.db");

	/**
	 * On a device set to en_US, no dialog appears: the event is downloaded in that locale and the
	 * drawer shows its data.
	 */
	@Test
	public void firstLaunchDownloadsTheEventInTheDeviceLanguageAndOpensItsDrawer() throws Exception {
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR1").put("title", "Six trends in oncology"));

		MainDrawerActivity drawer = startToDrawer();
		// The stored current event and locale show which event and language were chosen.
		assertEquals("pharma2014", MySnapEvent.getCurrentSnapEventId());
		assertEquals("en_US", MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertTrue(titles(drawer, "Articles").contains("Six trends in oncology"));
	}

	/**
	 * The device is set to fr-FR, so the event's own languages are offered instead.
	 */
	@Test
	@Config(qualifiers = "fr-rFR")
	public void languageIsChosenInTheDialogAndFailedRequestsShowTheErrorScreens() throws Exception {
		// With the server stopped, the first request fails and the activity shows the Network
		// Error screen.
		mServer.stop();
		Activity single = startApp();
		assertTrue(single instanceof SingleEventFragmentActivity);
		assertEquals("Network Error", text(single.findViewById(R.id.msgTitle)));

		startServer();
		// After the server is back, confirm retries, and the reply leads to the language dialog.
		click(single.findViewById(R.id.confirmBtn));
		// French is not offered: the event's languages are offered instead.
		View dialog = languageDialog(single);
		Spinner languages = (Spinner) dialog.findViewById(R.id.selectLanguageDropDown);
		// Two languages are offered, with English first; position 1 is the one that later gives
		// de_DE.
		assertEquals(2, languages.getCount());
		assertEquals("English", languages.getItemAtPosition(0));
		languages.setSelection(1);
		settle();

		mServer.stop();
		// OK with the server stopped keeps the same activity and shows Download Error, and no
		// event is stored as current.
		assertSame(single, click(dialog.findViewById(R.id.selectLanguageOk)));
		assertEquals("Download Error", text(single.findViewById(R.id.msgTitle)));
		assertFalse(MySnapEvent.hasCurrentMySnapEvent());

		startServer();
		// With the server back, confirm retries the download in the chosen locale and opens the
		// drawer, whose Documents hold the German title.
		MainDrawerActivity drawer = (MainDrawerActivity) click(single.findViewById(R.id.confirmBtn));
		assertEquals("de_DE", MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertTrue(titles(drawer, "Documents").contains("Willkommensseite"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void canceledDownloadLeavesNoDatabaseAndRetryCompletesIt() throws Exception {
		Activity single = startApp();
		View dialog = languageDialog(single);
		((Spinner) dialog.findViewById(R.id.selectLanguageDropDown)).setSelection(1);
		settle();
		// OK is enabled once a language is selected.
		assertTrue(dialog.findViewById(R.id.selectLanguageOk).isEnabled());
		dialog.findViewById(R.id.selectLanguageOk).performClick();
		assertEquals("Downloading", text(single.findViewById(R.id.msgTitle)));
		// While the download runs, the same confirm button cancels it.
		single.findViewById(R.id.confirmBtn).performClick();
		assertEquals("Cancelling...", text(single.findViewById(R.id.msgTitle)));

		// The server answers only after the cancel has reached the download.
		holdServer(300);
		settle();
		assertEquals("Download Canceled", text(single.findViewById(R.id.msgTitle)));
		// A cancelled download leaves no database file behind.
		assertFalse(EVENT_DB.exists());

		// Retrying completes the download and stores the database file.
		assertTrue(click(single.findViewById(R.id.confirmBtn)) instanceof MainDrawerActivity);
		assertTrue(EVENT_DB.isFile());
	}

	/** Keeps the server from answering for the given time, from another thread. */
	private void holdServer(final long millis) throws InterruptedException {
		// The latch makes sure the thread holds the server data's lock before holdServer returns,
		// so no reply can slip in first.
		final CountDownLatch held = new CountDownLatch(1);
		new Thread() {
			public void run() {
				synchronized (mServer.getData()) {
					held.countDown();
					AppTestCase.sleep(millis);
				}
			}
		}.start();
		held.await();
	}

	private static View languageDialog(Activity activity) {
		// The language dialog is found by its fragment tag "language" and must be showing before
		// its view is used.
		DialogFragment dialog = (DialogFragment) ((SingleEventFragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("language");
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getView();
	}
}
