package com.dralatix.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.stubserver.StubServer;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SingleEventFragmentActivityTest extends AppTestCase {

	private static final File EVENT_DB = new File(APP_FILES, "events/pharma2014/db/ConferenceDB.db");

	@Test
	public void firstLaunchDownloadsTheEventInTheDeviceLanguageAndOpensItsDrawer() throws Exception {
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR1").put("title", "Six trends in oncology"));

		MainDrawerActivity drawer = startToDrawer();
		assertEquals("pharma2014", MySnapEvent.getCurrentSnapEventId());
		assertEquals("en_US", MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertTrue(listTexts(tapDrawerItem(drawer, "Articles")).contains("Six trends in oncology"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void languageIsChosenInTheDialogAndFailedRequestsShowTheErrorScreens() throws Exception {
		mServer.stop();
		Activity single = startApp();
		assertTrue(single instanceof SingleEventFragmentActivity);
		assertEquals("Network Error", text(single, R.id.msgTitle));

		restartServer();
		click(single.findViewById(R.id.confirmBtn));
		// French is not offered: the event's languages are offered instead.
		View dialog = languageDialog(single);
		Spinner languages = (Spinner) dialog.findViewById(R.id.selectLanguageDropDown);
		assertEquals(2, languages.getCount());
		assertEquals("English", languages.getItemAtPosition(0));
		languages.setSelection(1);
		settle();

		mServer.stop();
		assertSame(single, click(dialog.findViewById(R.id.selectLanguageOk)));
		assertEquals("Download Error", text(single, R.id.msgTitle));
		assertFalse(MySnapEvent.hasCurrentMySnapEvent());

		restartServer();
		MainDrawerActivity drawer = (MainDrawerActivity) click(single.findViewById(R.id.confirmBtn));
		assertEquals("de_DE", MySnapEvent.getCurrentSnapEventSelectedLocale());
		assertTrue(listTexts(tapDrawerItem(drawer, "Documents")).contains("Willkommensseite"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void canceledDownloadLeavesNoDatabaseAndRetryCompletesIt() throws Exception {
		Activity single = startApp();
		View dialog = languageDialog(single);
		((Spinner) dialog.findViewById(R.id.selectLanguageDropDown)).setSelection(1);
		settle();
		assertTrue(dialog.findViewById(R.id.selectLanguageOk).isEnabled());
		dialog.findViewById(R.id.selectLanguageOk).performClick();
		assertEquals("Downloading", text(single, R.id.msgTitle));
		single.findViewById(R.id.confirmBtn).performClick();
		assertEquals("Cancelling...", text(single, R.id.msgTitle));

		// The server answers only after the cancel has reached the download.
		holdServer(300);
		settle();
		assertEquals("Download Canceled", text(single, R.id.msgTitle));
		assertFalse(EVENT_DB.exists());

		assertTrue(click(single.findViewById(R.id.confirmBtn)) instanceof MainDrawerActivity);
		assertTrue(EVENT_DB.isFile());
	}

	private void restartServer() throws Exception {
		mServer = StubServer.start(StubServer.DEFAULT_PORT, new File(System.getProperty("user.dir")));
	}

	/** Keeps the server from answering for the given time, from another thread. */
	private void holdServer(final long millis) throws InterruptedException {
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
		DialogFragment dialog = (DialogFragment) ((SingleEventFragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("language");
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** The texts in the rows of the lists of the drawer's content. */
	private static List<String> listTexts(Activity drawer) {
		List<String> texts = new ArrayList<String>();
		collect(drawer.findViewById(R.id.content), texts, false);
		return texts;
	}

	private static void collect(View view, List<String> texts, boolean inRow) {
		if (view instanceof TextView && inRow) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), texts, true);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, inRow);
			}
		}
	}
}
