/*
 * Turns the update service's package-limited broadcasts into calls on a single
 * OnDownloadStatusChangedListener. The constructor builds one IntentFilter per action and one
 * receiver that dispatches on the action string. registerWithDatabaseDownloadReceiver stores the
 * listener and registers that receiver for six of the filters on the held context.
 * unregisterReceivers removes those registrations again. Events that arrive while no listener is
 * set are only logged.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class DownloadReceiverHelper {

	private Context mContext;
	private static final String TAG = "DownloadReceiverHelper";
	private IntentFilter mDownloadFilter;
	private IntentFilter mDownloadProgressFilter;
	private IntentFilter mDownloadErrorFilter;
	private IntentFilter mDownloadCancelFilter;
	private IntentFilter mDownloadNoUpdateFilter;
	private IntentFilter mDownloadStarted;
	private IntentFilter mUpdateFinished;
	private OnDownloadStatusChangedListener mListener;

	/**
	 * The same receiver instance is registered for every filter, so one unregisterReceiver call
	 * removes all of its registrations.
	 */
	protected BroadcastReceiver mDownloadReceiver;

	/**
	 * This reciever is responsible for telling the application when the
	 * DralaTix database has been downloaded to the device in the background
	 * via the DatabaseUpdateService.
	 */
	public DownloadReceiverHelper(Context mContext) {

		this.mContext = mContext;

		mDownloadFilter = new IntentFilter(
		        "com.dralatix.quickstart.database.downloadCompleted");

		mDownloadProgressFilter = new IntentFilter(
		        "com.dralatix.quickstart.database.downloadProgress");

		mDownloadStarted = new IntentFilter(
		        "com.dralatix.quickstart.database.downloadStarted");

		mUpdateFinished = new IntentFilter(
		        "com.dralatix.quickstart.database.updateCompleted");

		mDownloadErrorFilter = new IntentFilter(
		        "com.dralatix.quickstart.database.downloadFailed");

		mDownloadCancelFilter = new IntentFilter(
		        "com.dralatix.quickstart.database.downloadUpdateCanceled");

		mDownloadNoUpdateFilter = new IntentFilter(
		        "com.dralatix.quickstart.database.updateUnnecessary");

		mDownloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				// Actions are compared as exact strings that must match those sent by
				// DatabaseUpdateService; any other action is ignored.
				if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.downloadCompleted")) {

					notifyOnContentDownloadFinished(intent);

				} else if (intent
				        .getAction()
				        .equals("com.dralatix.quickstart.database.downloadProgress")) {

					notifyOnContentDownloadProgress(intent);
				} else if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.downloadStarted")) {
					Log.d(TAG, "Download started");

				} else if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.updateCompleted")) {
					Log.d(TAG, "Update finished");
					// A JSON-only update ends in the same finished callback as a full database
					// download. The listener can check the intent's action to tell them apart.
					notifyOnContentDownloadFinished(intent);
				} else if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.downloadFailed")) {
					notifyOnDownloadFailed(intent);

				} else if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.downloadUpdateCanceled")) {
					notifyOnDownloadCanceled(intent);

				} else if (intent.getAction().equals(
				        "com.dralatix.quickstart.database.updateUnnecessary")) {
					notifyOnDownloadNoUpdate(intent);
				}

			}

		};
	}

	/**
	 * Replaces the context used by later register and unregister calls; receivers already
	 * registered on the previous context stay registered there.
	 */
	public void attach(final Context context) {
		mContext = context;
	}

	/**
	 * Pass a callback that responds to change events.
	 */
	public interface OnDownloadStatusChangedListener {
		public void onDownloadFinished(Intent i);

		public void onDownloadNoUpdate();

		public void onDownloadCanceled();

		public void onDownloadFailed(Intent i, String statusMessage);

		public void onDownloadProgressChange(Intent i, int amountDownloaded);
	}

	/**
	 * Set a callback to respond when events change.
	 * 
	 * @param callback
	 */
	public void registerWithDatabaseDownloadReceiver(
	        final OnDownloadStatusChangedListener callback) {

		// The listener is stored before registering, so a broadcast delivered right after
		// registration already finds it.
		mListener = callback;

		registerReceiver(mContext, mDownloadReceiver, mDownloadFilter);
		registerReceiver(mContext, mDownloadReceiver, mDownloadProgressFilter);
		registerReceiver(mContext, mDownloadReceiver, mDownloadErrorFilter);
		registerReceiver(mContext, mDownloadReceiver, mDownloadCancelFilter);
		registerReceiver(mContext, mDownloadReceiver, mUpdateFinished);
		registerReceiver(mContext, mDownloadReceiver, mDownloadNoUpdateFilter);
	}

	/**
	 * Only this app's own broadcasts arrive: the receiver is not exported, and before API 33 it
	 * takes only senders holding the app's signature permission (see AndroidManifest.xml).
	 */
	public static void registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
		// The permission name is the package name plus a fixed suffix, for example
		// pkg.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION for a package named pkg. The null handler
		// makes onReceive run on the main thread.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter,
			        context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void notifyOnContentDownloadFinished(final Intent intent) {

		if (mListener != null) {
			mListener.onDownloadFinished(intent);
		} else {
			Log.d(TAG,
			        "Callback not found.  Silencing DOWNLOAD_FINISHED broadcast mesaage");
		}

	}

	private void notifyOnContentDownloadProgress(final Intent intent) {

		if (mListener != null) {

			// DatabaseUpdateService always adds this extra to its progress broadcasts, so
			// getExtras is non-null for them. A missing key would yield 0.
			int progress = intent.getExtras().getInt(
			        "com.dralatix.quickstart.database.downloadProgress");
			mListener.onDownloadProgressChange(intent, progress);

		} else {
			Log.d(TAG,
			        "Callback not found.  Silencing DOWNLOAD_PROGRESS broadcast message");
		}
	}

	private void notifyOnDownloadFailed(Intent intent) {
		if (mListener != null) {
			Bundle b = intent.getExtras();
			// Defaults to an empty string when the key is absent. When the service sent a null
			// message the key is present, so null is passed to the listener.
			String message = "";
			if (b.containsKey("com.dralatix.quickstart.database.downloadFailed")) {
				message = b
				        .getString("com.dralatix.quickstart.database.downloadFailed");
			}
			mListener.onDownloadFailed(intent, message);
		} else {
			Log.d(TAG,
			        "Callback not found.  Silencing DOWNLOAD_FAILED broadcast message");
		}
	}

	private void notifyOnDownloadCanceled(Intent intent) {
		if (mListener != null) {

			// Cancel and no-update events carry no data, so the intent is not forwarded.
			mListener.onDownloadCanceled();
		} else {
			Log.d(TAG,
			        "Callback not found.  Silencing DOWNLOAD_FAILED broadcast message");
		}
	}

	private void notifyOnDownloadNoUpdate(Intent intent) {
		if (mListener != null) {
			mListener.onDownloadNoUpdate();
		} else {
			Log.d(TAG,
			        "Callback not found.  Silencing DOWNLOAD_UNNECESSARY broadcast message");
		}
	}

	/**
	 * Unregister the receivers
	 */
	public void unregisterReceivers() {
		// Must follow registerWithDatabaseDownloadReceiver on the same context, because Android
		// throws IllegalArgumentException when unregistering a receiver that is not registered.
		if ((mContext != null) && (mDownloadReceiver != null)) {
			mContext.unregisterReceiver(mDownloadReceiver);
		}
	}

}
