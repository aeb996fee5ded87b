package com.dralatix.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.PushNotificationModule;

import java.util.ArrayList;

/**
 * Registers with GCM and then with the QS server. The QS step is repeated until it succeeds for
 * the current snap event and attendee.
 */
public class MyGCM {

	public static final String SenderId = "YOUR_GCM_SENDER_ID";

	private static final String TAG = "MyGCM";


	/**
	 * Registers the application with GCM servers. If a registration ID already
	 * exists, it is stored and, when needed, registered with the QS server
	 * asynchronously.
	 */
	public static final void register(final Context context) {

		// Check that the device supports GCM
		GCMRegistrar.checkDevice(context);

		// Check the manifest to be sure this app has all the required permissions.
		GCMRegistrar.checkManifest(context);

		// GCMRegistrar returns an empty string, not null, when no id is stored.
		final String regId = GCMRegistrar.getRegistrationId(context);

		if (regId.equals("")) {
			// The new id arrives later in the REGISTRATION broadcast that MyC2dmReceiver handles.
			GCMRegistrar.register(context, SenderId);

		} else {
			setRegistrationId(context, regId);

			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				// Runs the server call off the calling thread and clears mRegisterTask when it
				// finishes.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

					@Override
					protected Void doInBackground(Void... params) {
						String attendeeId = User.getUserAttendeeId();
						registerWithQS(context,regId,attendeeId,"",MySnapEvent.getCurrentSnapEventId());
						return null;
					}
				};

				// execute ASynctask
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Unregisters the application with GCM servers asynchronously.
	 */
	public static final void unregister(final Context context) {

		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		// The PendingIntent tells the C2DM service which app to unregister.
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(unregIntent);

	}

	public static final String getRegistrationId(Context context) {
		return QMSharedPreferenceUtility.getStringSharedPreferences(context,REGISTRATION_KEY);
	}

	public static final void setRegistrationId(Context context, String id) {
		QMSharedPreferenceUtility.putStringSharedPreferences(context,REGISTRATION_KEY, id);
	}

	private static String REGISTRATION_KEY = "registrationKey";
	private static String SHOULD_REGISTER_PUSH = "shouldRegisterPush";
	private static AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Stores whether push still has to be registered, per current snap event and attendee.
	 */
	private static void setShouldRegisterPush(Context context,boolean flag){
		String snapId = MySnapEvent.getCurrentSnapEventId();
		if(TextUtils.isEmpty(snapId)){
			snapId = "";
		}
		// The key joins the prefix, snap id and attendee id, the ids split by a slash that no snap id
		// holds (it names the event's folder). For example, snap "12" and attendee "34" give
		// "shouldRegisterPush12/34", and an empty snap id gives "shouldRegisterPush/34".
		QMSharedPreferenceUtility.putBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH+snapId+"/"+User.getUserAttendeeId(), flag);
	}

	private static boolean shouldRegisterPush(Context context){
		String snapId = MySnapEvent.getCurrentSnapEventId();
		if(TextUtils.isEmpty(snapId)){
			snapId = "";
		}
		// Defaults to true, so a pair that has never been registered tries to register.
		return QMSharedPreferenceUtility.getBooleanSharedPreferences(context, SHOULD_REGISTER_PUSH+snapId+"/"+User.getUserAttendeeId(), true);
	}

	public static final void registerWithQS(final Context context, final String regId, final String attendeeId, final String url, final String appId){

		// Skips the call once registration has succeeded for this snap event and attendee. A
		// failure sets the flag back to true, so a later call retries.
		if(shouldRegisterPush(context)) {

			if(!TextUtils.isEmpty(regId)) {
				WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter() {
					@Override
					public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle args) {
						Log.d(TAG, "*** push registered with QS");
						// The snap event is marked only if it exists, but invalidate runs in both
						// cases.
						MySnapEvent event = new MySnapEvent(appId);
						if(event.exists()){
							event.setPushRegistered();
						}
						event.invalidate();
						setShouldRegisterPush(context,false);
					}

					@Override
					public void webServiceFail(String errorMessage, Bundle args) {
						Log.e(TAG, "***error with push registration " + errorMessage);
						setShouldRegisterPush(context,true);
					}
				});

				PushNotificationModule.registerPushNotification(ws, context, regId, attendeeId, url);
			}else{
				Log.e(TAG,"RegistrationId is empty.  Abort registration with QS");
			}
		}
	}

	public static final void unregisterFromQS(String regId, String url ){

		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter(){
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle args) {
				Log.i("MYC2", "unregistered");
				// Success and failure both clear the pending id, so nothing is retried.
				QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", "");
			}
			@Override
			public void webServiceFail(String errorMessage, Bundle args) {
				Log.e("MYC2", "error with the unregistration "+errorMessage);
				QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "appIDToBeUnregistered", "");
			}
		});
		PushNotificationModule.unregisterPushNotification(ws, regId, url);
	}



}
