/*
 * Wraps one BroadcastReceiver that filters the five SnapEventDownloadService actions and forwards
 * each one to the matching OnDownloadReceiver method. register stores the listener and registers
 * the receiver; unregisterReceiver drops both. The listener field doubles as the flag that the
 * receiver is registered, so register must come before any callback is expected.
 */
package com.dralatix.quickstart.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Relays the broadcasts sent by SnapEventDownloadService to a single listener.
 */
public class SnapDownloadReceiverHelper {

	private Context mContext;
	/**
	 * Set in register and cleared in unregisterReceiver. onReceive checks it to ignore late
	 * broadcasts.
	 */
	private OnDownloadReceiver mListener;
	private IntentFilter mFilter;

	protected BroadcastReceiver mDownloadReceiver;

	public SnapDownloadReceiverHelper(Context context) {
		mContext = context;

		mFilter = new IntentFilter();
		mFilter.addAction(SnapEventDownloadService.ACTION_DOWNLOAD_STARTED);
		mFilter.addAction(SnapEventDownloadService.ACTION_DOWNLOAD_PROGRESS);
		mFilter.addAction(SnapEventDownloadService.ACTION_DOWNLOAD_FINISHED);
		mFilter.addAction(SnapEventDownloadService.ACTION_DOWNLOAD_FAILED);
		mFilter.addAction(SnapEventDownloadService.ACTION_DOWNLOAD_CANCELED);

		// One receiver serves every action and dispatches on the action string.
		mDownloadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				// A broadcast queued before unregisterReceiver may still arrive.
				if (mListener == null) {
					return;
				}
				String action = intent.getAction();
				if (action.equals(SnapEventDownloadService.ACTION_DOWNLOAD_STARTED)) {
					mListener.onDownloadStarted(intent);
				} else if (action.equals(SnapEventDownloadService.ACTION_DOWNLOAD_PROGRESS)) {
					mListener.onDownloadProgressChange(intent);
				} else if (action.equals(SnapEventDownloadService.ACTION_DOWNLOAD_FINISHED)) {
					mListener.onDownloadFinished(intent);
				} else if (action.equals(SnapEventDownloadService.ACTION_DOWNLOAD_FAILED)) {
					mListener.onDownloadFailed(intent);
				} else if (action.equals(SnapEventDownloadService.ACTION_DOWNLOAD_CANCELED)) {
					mListener.onDownloadCanceled(intent);
				}
			}
		};
	}

	/**
	 * Sets the listener and registers the receiver; unregisterReceiver undoes it.
	 */
	public void register(final OnDownloadReceiver listener) {
		mListener = listener;
		// Calling register again replaces the listener that the receiver forwards to.
		DownloadReceiverHelper.registerReceiver(mContext, mDownloadReceiver, mFilter);
	}

	public void unregisterReceiver() {
		// The null check turns a second call, or a call before register, into a no-op instead of
		// unregistering a receiver that is not registered.
		if (mListener != null) {
			mContext.unregisterReceiver(mDownloadReceiver);
			mListener = null;
		}
	}
}
