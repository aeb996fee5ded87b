/*
 * Receives C2DM broadcasts: a registration result stores the new ID and passes it to
 * MyGCM.registerWithQS for the current attendee and event, while an incoming message for this app
 * or one of the user's events is shown as a system notification.
 */
package com.dralatix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.NotificationUtility;

public class MyC2dmReceiver extends BroadcastReceiver {

	private static final String TAG = MyC2dmReceiver.class.getSimpleName();
	private static final int NOTIFICATION_ID = 45;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}


	private void handleRegistration(final Context context, Intent intent)
	{
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		intent.getStringExtra("unregistered");

		Log.d(TAG, "****RECIEVED PUSH REGISTREATION");

		if (registrationId != null) {

			// The ID is saved locally before the server call, so it is kept even when
			// registerWithQS skips the call or the call fails.
			MyGCM.setRegistrationId(context, registrationId);

			MyGCM.registerWithQS(context,registrationId,User.getUserAttendeeId(),"",MySnapEvent.getCurrentSnapEventId());
		}

		// A SERVICE_NOT_AVAILABLE error is not logged, and any other error is logged.
		if ((error != null) && !("SERVICE_NOT_AVAILABLE".equals(error))) {
			Log.i(TAG, "Received error: " + error);
		}
	}

	private void handleMessage(Context context, Intent intent) {
		String appId = intent.getExtras().getString("appId");
		Log.d(TAG, "***RECIEVED PUSH MESSAGE FOR "+ appId );
		// Messages whose appId matches neither this app's key nor one of the user's events produce
		// no notification.
		if(QMSnapApp.getAppKey().equals(appId) || MySnapEvent.isMySnapEvent(appId)){

			String title = L.formatWithLocalizedKey(L.LABEL_NOTIFICATIONS_FROM,
					context.getString(R.string.LABEL_NOTIFICATIONS_FROM),
					context.getString(R.string.AppName));
			String message = intent.getExtras().getString("message");
			Log.d(TAG, "***DISPLAYING PUSH MESSAGE" );
			Intent notificationIntent = NotificationUtility.getNotificationIntent(context, 4);
			NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message, notificationIntent);
		}


	}


}
