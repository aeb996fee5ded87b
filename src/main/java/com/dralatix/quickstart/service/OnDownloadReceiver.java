/*
 * Callback contract for the states of an event download. Each method gets the broadcast intent as
 * it was received, so extras are read from it directly.
 */
package com.dralatix.quickstart.service;

import android.content.Intent;

/**
 * Receives the broadcasts of SnapEventDownloadService through SnapDownloadReceiverHelper.
 */
public interface OnDownloadReceiver {

	public void onDownloadStarted(Intent intent);

	/**
	 * The intent carries the percentage under "SnapAppDownloadProgress".
	 */
	public void onDownloadProgressChange(Intent intent);

	/**
	 * The intent carries the downloaded event's id under "snapAppId".
	 */
	public void onDownloadFinished(Intent intent);

	public void onDownloadFailed(Intent intent);

	public void onDownloadCanceled(Intent intent);
}
