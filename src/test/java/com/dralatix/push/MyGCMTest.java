/*
 * Checks push handling against the local server. The registrations the server stored are listed as
 * app-key and id pairs after one start and after two, and the event database must mark the event
 * as registered. Pushes are simulated by broadcasting the receive intent to the app's own package,
 * and the notification manager's shadow shows which pushes were posted.
 */
package com.dralatix.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.testsupport.AppTestCase;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages: the start registers the device with the server of the current context, and a
 * received push is shown when it is meant for this app or one of its events.
 */
public class MyGCMTest extends AppTestCase {

	@Test
	public void theStartRegistersTheDeviceForTheAppAndThenForItsEvent() throws Exception {
		startToDrawer();
		// Both expected registrations must carry the id the registrar holds after the first start.
		String regId = GCMRegistrar.getRegistrationId(Globals.context);
		// The first start registers before an event is chosen, so under the app key.
		assertEquals("[pharma2014app:" + regId + "]", registrations());

		// The next start finds the id and registers it for the current event, which is marked.
		startToDrawer();
		assertEquals("[pharma2014app:" + regId + ", pharma2014:" + regId + "]", registrations());
		Cursor cursor = Database.getInstance(Globals.context, Database.SNAP_APP_DB_NAME)
		        .runQuery("SELECT pushRegistered FROM MySnapEvents WHERE appId = 'pharma2014'");
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(0));
		cursor.close();
	}

	@Test
	public void aPushForTheAppOrItsEventIsShownAndAnyOtherIsNot() {
		startToDrawer();
		push("pharma2014", "Room change: the keynote moves to hall B");
		// The notification is looked up by the id the app posts it under, and its text must be the
		// pushed message.
		Notification notification = notifications().getNotification(45);
		assertEquals("Room change: the keynote moves to hall B", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		((NotificationManager) Globals.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		push("another2014", "Not for this app");
		// A null app id sends the intent with no appId or message extras at all.
		push(null, null);
		assertEquals(0, notifications().size());
	}

	private void push(String appId, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID");
		if (appId != null) {
			intent.putExtra("appId", appId).putExtra("message", message);
		}
		// setPackage limits delivery to this app's own receivers.
		Globals.context.sendBroadcast(intent.setPackage(Globals.context.getPackageName()));
		settle();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) Globals.context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private String registrations() throws Exception {
		List<String> registrations = new ArrayList<String>();
		for (JSONObject registration : mServer.getData().getPushRegistrations()) {
			// Each stored registration becomes "appId:registrationId", in the order the server
			// returns them.
			registrations.add(registration.getString("appId") + ":" + registration.getString("registrationId"));
		}
		return registrations.toString();
	}
}
