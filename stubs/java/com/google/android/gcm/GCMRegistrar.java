/*
 * Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which cannot be
 * had here. It has only the members the app calls. register() plays the part of the device's push
 * service: it generates a registration id, stores it and delivers it to the app the way GCM does,
 * as a com.google.android.c2dm.intent.REGISTRATION broadcast with the extra "registration_id"
 * (handled by com.dralatix.push.MyC2dmReceiver). No message is ever pushed by it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Every device supports this stand-in.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The stand-in needs no permission or service declared in the manifest.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * @return the stored registration id, or "" when the app is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the app for the given senders: a new id is stored and broadcast to the app's
	 * REGISTRATION receiver.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", regId);
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
