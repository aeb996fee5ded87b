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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.testsupport.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DatabaseUpdateServiceTest extends AppTestCase {

	@Test
	public void updateBringsOnlyWhatChangedOnTheServer() throws Exception {
		MainDrawerActivity drawer = startToDrawer();
		// The first download stored the server's version: nothing is new.
		assertNull(update(drawer));

		// A small change comes with the next timed check, as rows applied in place.
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR1").put("title", "Six trends in oncology"));
		shadowOf(Looper.getMainLooper()).idleFor(QMSnapEvent.DATABASE.POLL_INTERVAL, TimeUnit.SECONDS);
		settle();
		assertEquals("Update complete", notificationText(drawer));
		assertTrue(listTexts(tapDrawerItem(drawer, "Articles")).contains("Six trends in oncology"));

		// A large one brings the whole database, which replaces the one in use.
		char[] longText = new char[60000];
		Arrays.fill(longText, 'x');
		mServer.getData().putRow("Articles", new JSONObject().put("articleId", "AR3").put("title", "Congress report")
		        .put("description", new String(longText)).put("sortOrder", 3));
		assertEquals("Download complete", update(drawer));
		tapDrawerItem(drawer, "Tracks");
		assertTrue(listTexts(tapDrawerItem(drawer, "Articles")).contains("Congress report"));
		assertNull(update(drawer));
	}

	/** Taps Update in the drawer's menu; returns the text of the notification it leaves. */
	private String update(MainDrawerActivity drawer) {
		NotificationManager notifications = (NotificationManager) drawer.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.cancelAll();
		drawer.onOptionsItemSelected(new RoboMenuItem(R.id.main_update));
		settle();
		return notificationText(drawer);
	}

	/** The text of the update's notification, null for none. */
	private static String notificationText(Activity drawer) {
		NotificationManager notifications = (NotificationManager) drawer.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(4);
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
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
