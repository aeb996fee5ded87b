/*
 * Registers a DownloadReceiverHelper on the application and sends broadcasts with the
 * database-download actions. It checks that each action reaches the matching listener method with
 * its extra, and that every receiver is registered as not exported. Each send idles the main
 * looper, so listener calls happen in send order and can be compared as one string.
 */
package com.dralatix.quickstart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverHelperTest {

	/**
	 * Records each listener call as it comes, for one ordered comparison.
	 */
	private final StringBuilder mEvents = new StringBuilder();

	@Test
	public void relaysTheServiceBroadcastsToTheListener() {
		DownloadReceiverHelper helper = new DownloadReceiverHelper(RuntimeEnvironment.getApplication());
		helper.registerWithDatabaseDownloadReceiver(new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
			public void onDownloadFinished(Intent i) {
				mEvents.append("finished:" + i.getAction() + ";");
			}

			public void onDownloadNoUpdate() {
				mEvents.append("noUpdate;");
			}

			public void onDownloadCanceled() {
				mEvents.append("canceled;");
			}

			public void onDownloadFailed(Intent i, String statusMessage) {
				mEvents.append("failed:" + statusMessage + ";");
			}

			public void onDownloadProgressChange(Intent i, int amountDownloaded) {
				mEvents.append("progress:" + amountDownloaded + ";");
			}
		});

		// The progress and failure extras use the action string itself as their key.
		send(new Intent("com.dralatix.quickstart.database.downloadProgress")
		        .putExtra("com.dralatix.quickstart.database.downloadProgress", 40));
		send(new Intent("com.dralatix.quickstart.database.downloadFailed")
		        .putExtra("com.dralatix.quickstart.database.downloadFailed", "no network"));
		// updateUnnecessary maps to onDownloadNoUpdate, which takes no intent.
		send(new Intent("com.dralatix.quickstart.database.updateUnnecessary"));
		send(new Intent("com.dralatix.quickstart.database.updateCompleted"));

		// Shows the exact order and text of the listener calls, and that updateCompleted reaches
		// onDownloadFinished with its action.
		assertEquals("progress:40;failed:no network;noUpdate;"
		        + "finished:com.dralatix.quickstart.database.updateCompleted;", mEvents.toString());
	}

	/**
	 * Android 14 refuses a receiver for the app's own actions unless it says whether other apps may
	 * reach it (the build asks Robolectric to check this); it is registered for this app alone.
	 */
	@Test
	public void registersForTheAppsOwnBroadcastsAlone() {
		// Only the registration is checked, so no listener is given.
		new DownloadReceiverHelper(RuntimeEnvironment.getApplication()).registerWithDatabaseDownloadReceiver(null);
		int registered = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Receivers with other actions are skipped; each receiver's filter is read by its
			// first action.
			if (wrapper.intentFilter.getAction(0).startsWith("com.dralatix.quickstart.database.")) {
				assertTrue(wrapper.intentFilter.getAction(0), (wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
				registered++;
			}
		}
		// Six receivers use the database action prefix, and each must carry RECEIVER_NOT_EXPORTED.
		assertEquals(6, registered);
	}

	/**
	 * Delivers the broadcast on the main looper before returning.
	 */
	private void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}
}
