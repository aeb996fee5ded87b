/*
 * Runs background database update checks as an Android service and reports each outcome as an
 * ordered broadcast limited to the app's own package. A start request can come from onStartCommand
 * or from the reminder callback, and either way it goes through start. start shows a progress
 * notification and, when online, hands off to the inherited checkForUpdate; when offline it
 * finishes at once as noUpdate. serviceCompleted maps the final status to a single broadcast and
 * then clears the running and cancel flags. The reminder is started in onCreate and stopped in
 * onDestroy.
 */
package com.dralatix.quickstart.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.NotificationUtility;

/**
 * Service that provides capabilities for updating the DralaTix Database in
 * the background.
 * 
 * Instead of invoking methods from within this service, please use
 * BackgroundDatabaseUpdateReminder.startOrResetDBUpdateReminder
 */
public class DatabaseUpdateService extends QMBaseDatabaseService implements
        BackgroundDatabaseUpdateReminder.BackgroundDatabaseUpdateReminderCallback {

	private static final String TAG = DatabaseUpdateService.class
	        .getSimpleName();

	private static final int UPDATE_SERVICE_NOTIFICATION_ID = 53241;

	private BackgroundDatabaseUpdateReminder mDbReminder;

	/**
	 * Boolean extra read by onStartCommand, defaulting to true, so a plain start intent begins an
	 * update at once; false starts the service (and so its reminder) without starting an update.
	 */
	public static final String DATABASE_UPDATE_SHOULD_START_IMMEDIATELY = "com.dralatix.quickstart.service.databaseupdateservice.start";

	/**
	 * Set once checkForUpdate has been called and cleared by resetService; while it is true, start
	 * and onStartCommand drop further requests instead of queueing them.
	 */
	private boolean mRunning = false;

	/**
	 * Class for clients to access.
	 */
	public class LocalBinder extends Binder {
		public DatabaseUpdateService getService() {
			return DatabaseUpdateService.this;
		}

	}

	@Override
	public void onCreate() {

		super.onCreate();

		// The reminder is started or reset with the frequent interval each time the service is
		// created, and onDestroy stops it.
		mDbReminder = BackgroundDatabaseUpdateReminder.getInstance(this);

		// start the reminder service
		mDbReminder.startOrResetDBUpdateReminder(BackgroundDatabaseUpdateReminder.DATABASEUPDATE_INTERVAL.INTERVAL_TYPE_FREQUENT);

	}

	@Override
	public void onDestroy() {

		if (mDbReminder != null) {
			// stop the reminder along with the service
			mDbReminder.stopDBUpdateReminder();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);

		// A null intent leaves this true and keeps the current cancel flag, so it still reaches
		// start(null) unless a cancel is pending.
		boolean startImmediately = true;

		if (intent != null) {
			startImmediately = intent.getBooleanExtra(
			        DATABASE_UPDATE_SHOULD_START_IMMEDIATELY, true);
			isCancelRequested = intent.getBooleanExtra(
			        QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, false);
		}

		// Example: an intent with start=true and cancel=false while idle calls start with its
		// extras, and the same intent during a run is ignored. An intent with cancel=true never
		// starts a run here.
		if (!mRunning && startImmediately && !isCancelRequested) {
			if ((intent != null) && (intent.getExtras() != null)) {
				start(intent.getExtras());
			} else {
				start(null);
			}
		}

		/*
		 * Do not restart this service if it gets killed.
		 */
		return START_NOT_STICKY;
	}

	private void start(final Bundle data) {
		if (!mRunning) {
			// Clears any earlier cancel request so that a stale flag does not abort the new run.
			this.isCancelRequested = false;

			pNote = new NotificationUtility.ProgressNotification(this, null,
			        UPDATE_SERVICE_NOTIFICATION_ID, getString(R.string.AppName),
			        null);

			// check for internet

			if (Globals.isOnline(this)) {

				// Offline, the else branch calls serviceCompleted with noUpdate at once, so
				// listeners still get a result.
				checkForUpdate(data);
				mRunning = true;
			} else {
				serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
				mRunning = false;
			}

		}
	}

	@Override
	protected void serviceCompleted(
	        final DATABASE_UPDATE_PROGRESS_STATUS status, final Bundle updateInfo) {
		// pNote is created in start, so this relies on start having run first.
		pNote.cancel();
		
		String title = null;
		String body = null;
		if(updateInfo!=null){
			title = updateInfo.getString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE);
			body = updateInfo.getString(QMBundleKeys.DB_UPDATE_COMPLETE_MESSAGE);
		}
		
		// A completion notification is shown when either the title or the body is non-empty; a
		// bundle with only a title still produces one.
		if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(body)){
			Intent i = NotificationUtility.getNotificationIntent(this, 0);
			NotificationUtility.showNotification(this, 4, title, body, i);
		}
		
		// Each status leads to exactly one broadcast, and any status not listed falls back to the
		// noUpdate broadcast.
		switch (status) {
		case noUpdate:
			onNoUpdateNeeded();
			break;
		case updateFail:
			onDownloadFailed(updateInfo);
			break;
		case jsonUpdateSuccess:
			updateJSONCompleted();
			break;
		case dbDownloadSuccess:
			onDownloadCompleted(updateInfo);
			break;
		case updateCancel:
			onUpdateCanceled();
			break;
		default:
			onNoUpdateNeeded();
			break;
		}
		// Runs last, so a new start request is accepted only after this run's broadcast has been
		// sent.
		resetService();
	}

	private void updateJSONCompleted(){
		Intent i = new Intent("com.dralatix.quickstart.database.updateCompleted");
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}
	

	@Override
	public void shouldTriggerBackgroundDatabaseUpdate(final Bundle data) {
		start(data);
	}

	protected void onNoUpdateNeeded() {
		Intent i = new Intent("com.dralatix.quickstart.database.updateUnnecessary");
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	protected void onUpdateCanceled() {
		Intent i = new Intent("com.dralatix.quickstart.database.downloadUpdateCanceled");
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void onUpdateProgress(final int progress) {
		Intent i = new Intent("com.dralatix.quickstart.database.downloadProgress");
		// The extra key is the same as the action name, and DownloadReceiverHelper reads the
		// progress back under this key.
		i.putExtra("com.dralatix.quickstart.database.downloadProgress", progress);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void onDownloadCompleted(final Bundle eventData) {

		if (eventData != null) {

			String appid = eventData
			        .getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID);
			String file = eventData.getString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH);

			// The downloaded file is marked for swapping before the broadcast goes out. A null
			// eventData sends no broadcast at all.
			Database.markReadyToSwap(appid, file);

			Intent i = new Intent("com.dralatix.quickstart.database.downloadCompleted");
			i.putExtra("com.dralatix.quickstart.service.download.appid", appid);
			// eventData is copied in full, so receivers get the app id under the service key and
			// under the original bundle key.
			i.putExtras(eventData);
			i.setPackage(getPackageName());
			sendOrderedBroadcast(i, null);
		}
	}

	@Override
	protected void onXMLUpdate(String appId) {
		Intent i = new Intent("com.dralatix.quickstart.database.xmlUpdated");
		i.putExtra("com.dralatix.quickstart.service.download.appid", appId);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void onDownloadFailed(Bundle eventData) {
		String errorMsg = null;
		if (eventData != null) {
			// The bundle's "errorMessage" entry is re-sent under the downloadFailed key, which is
			// the key DownloadReceiverHelper looks up. A missing message is sent as null.
			errorMsg = eventData.getString("errorMessage");
		}
		Intent i = new Intent("com.dralatix.quickstart.database.downloadFailed");
		i.putExtra("com.dralatix.quickstart.database.downloadFailed", errorMsg);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i, null);
	}

	@Override
	protected void resetService() {
		// Clearing both flags lets the next onStartCommand or reminder callback begin a new run.
		mRunning = false;
		isCancelRequested = false;
	}
}
