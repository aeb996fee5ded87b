/*
 * Sends notifications as in-process local broadcasts through LocalBroadcastManager. Each key is an
 * intent action and the payload travels as the intent's Bundle extras. register wraps a callback
 * in a BroadcastReceiver that listens for every given key, and returns that receiver as the token
 * for unregister. busSuccess and busFail set a completion flag in the bundle before handing it to
 * bus. Poster registration does nothing because broadcasts need no sender registration.
 */
package com.dralatix.tools.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dralatix.common.QMBundleKeys;

public class QPBroadcastReceiverNotification implements QPNotification<NotificationCallback<Bundle>, BroadcastReceiver, Bundle>{
	private static QPBroadcastReceiverNotification instance;
	
    private QPBroadcastReceiverNotification() {
    }

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static <T> QPBroadcastReceiverNotification getInstance() {
    	if(instance == null){
    		instance = new QPBroadcastReceiverNotification();
    	}
        return instance;
    }

	/**
	 * If no keys are given, the filter has no actions and the receiver matches no broadcast.
	 */
	public BroadcastReceiver register(final Context context, final NotificationCallback<Bundle> listener, String... notificationCenterKey) {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast sent through bus with a null payload carries no extras, so the
				// listener receives null.
				Bundle bundle = intent.getExtras();
				listener.callback(bundle);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		for(String key:notificationCenterKey){
			intentFilter.addAction(key);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
		return broadcastReceiver;
	}

	@Override
	public void unregister(Context context, BroadcastReceiver listener) {
		// A null token is skipped and any exception is swallowed, so calling this twice causes
		// nothing visible.
		try{
			if(listener != null){
				LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
			}
		}catch (Exception e){
			//do nothing
		}
	}
	/**
	 * A null bundle is replaced so that the flag can be set. A bundle passed in is changed in
	 * place, so the caller's own bundle gains the flag.
	 */
	public void busSuccess(Context context, String key, Bundle object) {
		if(object == null) {
			object = new Bundle();
		}

		object.putBoolean(QMBundleKeys.BUS_RESPONSE_COMPLETION_STATUS, true);
		bus(context, key, object);
	}
	public void busFail(Context context, String key, Bundle object) {
		if(object == null) {
			object = new Bundle();
		}

		object.putBoolean(QMBundleKeys.BUS_RESPONSE_COMPLETION_STATUS, false);
		bus(context, key, object);
	}

	@Override
	public void bus(Context context, String key, Bundle object) {
		// The key becomes the intent action, which is what the filters built in register match
		// against.
		Intent intent = new Intent(key);
		if(object != null){
			intent.putExtras(object);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void registerPoster(Object caller) {
		//don't need to register the post
	}

	@Override
	public void unregisterPoster(Object caller) {
		//don't need to unregister the post
	}
}
