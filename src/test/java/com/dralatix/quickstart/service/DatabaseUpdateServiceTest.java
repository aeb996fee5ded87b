/*
 * Runs the update service from the drawer against the stub server and reads the result from the
 * notification it posts. A small server change must arrive with the timed check as rows applied in
 * place. A large one must arrive as a whole new database. When nothing has changed, no
 * notification is posted. update() clears all notifications before tapping Update, so a null
 * result means this tap left none.
 */
package com.dralatix.quickstart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DatabaseUpdateServiceTest extends AppTestCase {

	@Test
	public void updateBringsOnlyWhatChangedOnTheServer() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		// The first download stored the server's version: nothing is new.
		assertNull(update(drawer));

		// A small change comes with the next timed check, as rows applied in place.
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR1").put("title", "Six trends in oncology"));
		// Advancing the main looper by the poll interval fires the timed check without any tap.
		shadowOf(Looper.getMainLooper()).idleFor(QMSnapEvent.DATABASE.POLL_INTERVAL, TimeUnit.SECONDS);
		settle();
		// "Update complete" marks changes applied in place, and the new title is readable at once.
		assertEquals("Update complete", notificationText(drawer));
		assertTrue(titles(drawer, "Articles").contains("Six trends in oncology"));

		// A large one brings the whole database, which replaces the one in use.
		char[] longText = new char[60000];
		Arrays.fill(longText, 'x');
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR3").put("title", "Congress report")
		        .put("description", new String(longText)).put("sortOrder", 3));
		assertEquals("Download complete", update(drawer));
		// The Tracks screen is opened before the Articles titles are read from the swapped-in
		// database.
		tapInDrawer(drawer, "Tracks");
		assertTrue(titles(drawer, "Articles").contains("Congress report"));
		// Once the full download is in use, a further Update tap finds nothing new.
		assertNull(update(drawer));
	}

	/** Taps Update in the drawer's menu; returns the text of the notification it leaves. */
	private String update(MainDrawerActivity drawer) {
		NotificationManager notifications = (NotificationManager) drawer.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications, so the text read afterwards can come only from this tap.
		notifications.cancelAll();
		drawer.onOptionsItemSelected(new RoboMenuItem(R.id.main_update));
		settle();
		return notificationText(drawer);
	}

	/** The text of the update's notification, null for none. */
	private static String notificationText(Activity drawer) {
		NotificationManager notifications = (NotificationManager) drawer.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update's notification is posted under id 4; a missing one gives null.
		Notification notification = shadowOf(notifications).getNotification(4);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
