/*
 * Callers use startDownload and cancelDownload, which both deliver start intents. onStartCommand
 * either flags a cancel or starts one worker thread running download. download asks the event's
 * RPC endpoint where its files are, fetches the application.xml and then the ConferenceDB through
 * QMBaseDatabaseService.downloadFile, and records the downloaded versions in the event's
 * UserInfoDB. Every result goes through finish, which on the main thread clears the running flags,
 * broadcasts the action and stops the service. mRunning and isCancelRequested are the state shared
 * between intents and the worker.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.model.DatabaseUpdateCheckObject;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.module.WebServiceModule;

import java.io.File;

/**
 * Downloads a snap event's package into its own folder: the application.xml at the event's snap
 * path and its ConferenceDB (the UserInfoDB is created from the bundled asset on first use).
 * The state is broadcast to SnapDownloadReceiverHelper. One download runs at a time.
 */
public class SnapEventDownloadService extends Service {

	private static final String TAG = SnapEventDownloadService.class.getSimpleName();

	/**
	 * Package-private so SnapDownloadReceiverHelper builds its filter from the same strings.
	 */
	static final String ACTION_DOWNLOAD_STARTED = "com.dralatix.quickstart.snap.downloadStarted";
	static final String ACTION_DOWNLOAD_PROGRESS = "com.dralatix.quickstart.snap.downloadProgress";
	static final String ACTION_DOWNLOAD_FINISHED = "com.dralatix.quickstart.snap.downloadFinished";
	static final String ACTION_DOWNLOAD_FAILED = "com.dralatix.quickstart.snap.downloadFailed";
	static final String ACTION_DOWNLOAD_CANCELED = "com.dralatix.quickstart.snap.downloadCanceled";

	/**
	 * Also read by listeners of the finished broadcast, as OnDownloadReceiver documents.
	 */
	private static final String EXTRA_APP_ID = "snapAppId";
	private static final String EXTRA_PROGRESS = "SnapAppDownloadProgress";
	private static final String EXTRA_PASSWORD = "com.dralatix.quickstart.snap.password";
	private static final String EXTRA_CANCEL = "com.dralatix.quickstart.snap.cancel";

	/**
	 * Set on the main thread and polled by the worker through the download listener.
	 */
	private volatile boolean isCancelRequested = false;

	/**
	 * Only touched on the main thread.
	 */
	private boolean mRunning = false;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param password the password of a locked event, "" for an open one
	 */
	public static void startDownload(Context context, MySnapEvent event, String password) {
		Intent intent = new Intent(context, SnapEventDownloadService.class);
		intent.putExtra(EXTRA_APP_ID, event.getAppId());
		intent.putExtra(EXTRA_PASSWORD, password);
		// A second start while a download runs is dropped in onStartCommand, not queued.
		context.startService(intent);
	}

	public static void cancelDownload(Context context) {
		Intent intent = new Intent(context, SnapEventDownloadService.class);
		intent.putExtra(EXTRA_CANCEL, true);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel intents carry no app id, so they stop whichever download is running.
		if (intent.getBooleanExtra(EXTRA_CANCEL, false)) {
			// With nothing running the cancel is confirmed at once, so the caller's
			// "Cancelling..." screen does not wait forever.
			if (mRunning) {
				isCancelRequested = true;
			} else {
				finish(new Intent(ACTION_DOWNLOAD_CANCELED));
			}
		} else if (!mRunning) {
			mRunning = true;
			// Cleared so a cancel left over from an earlier run cannot stop this one.
			isCancelRequested = false;
			final String appId = intent.getStringExtra(EXTRA_APP_ID);
			final String password = intent.getStringExtra(EXTRA_PASSWORD);
			new Thread(new Runnable() {
				public void run() {
					download(appId, password);
				}
			}).start();
		}
		// Not sticky: if the process dies mid-download, the service is not restarted with this
		// intent.
		return START_NOT_STICKY;
	}

	private void download(String appId, String password) {
		broadcast(new Intent(ACTION_DOWNLOAD_STARTED));
		try {
			MySnapEvent event = new MySnapEvent(appId);
			String locale = TextUtils.isEmpty(event.getSelectedLocale()) ? "" : event.getSelectedLocale();
			// Both values come from the record's row, so they are read before invalidate releases
			// it.
			String snapPath = event.getSnapPath();
			event.invalidate();

			// The event's own endpoint tells where its package lies; the password unlocks a locked
			// event there.
			JSONRPCClient client = JSONRPCClient.create(QMSnapApp.getRpcUrlWithAppId(
			        WebServiceModule.METHOD_NAMES.DATABASE_UPDATE_CHECK, appId));
			Object result = client.call(WebServiceModule.METHOD_NAMES.DATABASE_UPDATE_CHECK,
			        User.getUserAuthenticationToken(appId), 0, locale, password);
			DatabaseUpdateCheckObject check = new DatabaseUpdateCheckObject(result.toString());

			QMBaseDatabaseService.DownloadListener listener = new QMBaseDatabaseService.DownloadListener() {
				public boolean onProgress(int percent) {
					Intent i = new Intent(ACTION_DOWNLOAD_PROGRESS);
					i.putExtra(EXTRA_PROGRESS, percent);
					broadcast(i);
					// Both files share this listener, so the progress broadcasts run from 0 to 100
					// twice.
					return !isCancelRequested;
				}
			};
			// The database goes last, so an event whose database exists is complete.
			if (!QMBaseDatabaseService.downloadFile(check.packageUpdateUrl,
			        new File(snapPath + QMGlobalsXMLParser.APPLICATION_XML), listener)
			        || !QMBaseDatabaseService.downloadFile(check.initDBUrl,
			                new File(Database.getDbPath(Database.CONFERENCE_DB_NAME, appId)), listener)) {
				// If the database download is stopped, the application.xml fetched before it stays
				// in place.
				finish(new Intent(ACTION_DOWNLOAD_CANCELED));
				return;
			}
			// The new file is plain, so it gets encrypted again when it is first opened.
			Database.markDatabaseEncryptDeletedForEvent(this, appId);

			// The event is not current yet, so the versions of what was downloaded are written
			// the way Database.setLastServerUpdate and setLastProjectModTime write them for the
			// current event; its first update check then finds nothing new.
			Database userDb = Database.getInstance(this, Database.USER_DB_NAME, appId, locale);
			ContentValues values = new ContentValues();
			values.put("LastServerUpdate", (int) check.vintage);
			// The Context value joins app id and locale, e.g. "A1" and "de_DE" give "A1de_DE", so
			// each language keeps its own vintage.
			values.put("Context", appId + locale);
			// replace uses SQLite's insert-or-replace, so an existing row with the same unique key
			// is overwritten.
			userDb.replace("LastServerUpdate", null, values);
			values = new ContentValues();
			values.put("lastProjectModTime", (int) check.packageUpdateTime);
			values.put("appId", appId);
			userDb.replace("LastProjectModTime", null, values);

			Intent finished = new Intent(ACTION_DOWNLOAD_FINISHED);
			finished.putExtra(EXTRA_APP_ID, appId);
			finish(finished);
		} catch (Exception e) {
			Log.e(TAG, "Event download failed", e);
			// Any exception, including a non-200 status from downloadFile, ends as failed with no
			// reason in the intent.
			finish(new Intent(ACTION_DOWNLOAD_FAILED));
		}
	}

	private void broadcast(Intent intent) {
		// Limits delivery to receivers in this app's package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Ends the run on the main thread: handles still open on an earlier copy of the event's
	 * databases are closed so the next use opens the new files, then the result is broadcast.
	 */
	private void finish(final Intent result) {
		mHandler.post(new Runnable() {
			public void run() {
				if (ACTION_DOWNLOAD_FINISHED.equals(result.getAction())) {
					Database.closeAllDB(SnapEventDownloadService.this, result.getStringExtra(EXTRA_APP_ID));
				}
				mRunning = false;
				isCancelRequested = false;
				broadcast(result);
				// Also runs for the immediate cancel reply, when no download was started.
				stopSelf();
			}
		});
	}
}
