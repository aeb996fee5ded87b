/*
 * Subclasses call checkForUpdate and get results through the abstract callbacks. On a worker
 * thread, runUpdate resolves the app id and locale, calls the update-check RPC and may refresh the
 * application.xml. It then reports no update, downloads the full database through downloadFile, or
 * fetches a delta and writes it with applyDelta and upsertRows. complete posts each outcome to the
 * main looper, where a successful full download is followed by Database.swapDatabase.
 * isCancelRequested is shared between main-thread callers and the worker, which polls it during
 * downloads and before applying a delta.
 */
package com.dralatix.quickstart.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.DatabaseUpdateCheckObject;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.webservice.module.WebServiceModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks the server for a newer version of the current event's ConferenceDB and brings it in,
 * either as a delta applied in place or as a full database file that is swapped in. The check
 * and the downloads run on a worker thread; every result is reported through serviceCompleted
 * on the main thread, after checkForUpdate has returned.
 */
public abstract class QMBaseDatabaseService extends Service {

	private static final String TAG = QMBaseDatabaseService.class.getSimpleName();

	/**
	 * Keys of the Bundle given to checkForUpdate, filled by
	 * BackgroundDatabaseUpdateReminder.forceUpdate. All are optional.
	 */
	public static final String UPDATE_RPC_URL = "com.dralatix.quickstart.service.update.rpcUrl";
	public static final String UPDATE_APP_ID = "com.dralatix.quickstart.service.update.appId";
	public static final String UPDATE_LOCALE = "com.dralatix.quickstart.service.update.locale";
	public static final String UPDATE_FORCE = "com.dralatix.quickstart.service.update.force";

	/**
	 * Each checkForUpdate run reports exactly one of these through complete.
	 */
	protected enum DATABASE_UPDATE_PROGRESS_STATUS {
		noUpdate, updateFail, jsonUpdateSuccess, dbDownloadSuccess, updateCancel
	}

	/**
	 * Read by the worker thread between chunks of a download, so a cancel stops it early.
	 */
	protected volatile boolean isCancelRequested = false;

	protected NotificationUtility.ProgressNotification pNote;

	/**
	 * Bound to the main looper, so completion callbacks run on the UI thread whichever thread
	 * calls complete.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the check on a worker thread and returns at once.
	 * 
	 * @param data may be null; see the UPDATE_ keys
	 */
	protected void checkForUpdate(final Bundle data) {
		new Thread(new Runnable() {
			public void run() {
				// A null bundle becomes an empty one, so every lookup in runUpdate falls back to
				// its default.
				runUpdate(data == null ? new Bundle() : data);
			}
		}).start();
	}

	private void runUpdate(Bundle data) {
		String appId = data.getString(UPDATE_APP_ID);
		if (TextUtils.isEmpty(appId)) {
			// A missing or empty extra falls back to the current event's id, and the locale below
			// to its selected locale.
			appId = QMSnapBase.getAppId();
		}
		String locale = data.getString(UPDATE_LOCALE);
		if (TextUtils.isEmpty(locale)) {
			locale = QMSnapBase.getSelectedLocale();
		}
		// A language change always brings the whole database of the new language.
		boolean force = data.getBoolean(UPDATE_FORCE, false);
		// When this is empty, the URL is built from the DATABASE_UPDATE_CHECK method name and
		// type.
		String rpcUrl = data.getString(UPDATE_RPC_URL);

		try {
			// The same stored vintage is passed to both the check and the delta call, so both
			// describe changes after the same point.
			long lastServerUpdate = Database.getLastServerUpdate(this);
			String token = User.getUserAuthenticationToken();

			JSONRPCClient client = JSONRPCClient.create(TextUtils.isEmpty(rpcUrl)
			        ? QMSnapBase.getOptRpcUrl(WebServiceModule.METHOD_NAMES.DATABASE_UPDATE_CHECK,
			                WebServiceModule.METHOD_TYPES.DATABASE_UPDATE_CHECK) : rpcUrl);
			Object result = client.call(WebServiceModule.METHOD_NAMES.DATABASE_UPDATE_CHECK,
			        token, lastServerUpdate, locale);
			DatabaseUpdateCheckObject check = new DatabaseUpdateCheckObject(result.toString());

			// The application.xml is refreshed when the server's copy is newer than the one in use.
			if (!TextUtils.isEmpty(check.packageUpdateUrl)
			        && (force || check.packageUpdateTime > Database.getLastProjectModTime(this))) {
				// The time is recorded only when the new XML was fetched, so a failed fetch is
				// tried again on the next check.
				if (QMGlobalsXMLParser.getNewApplicationXMLViaWebservice(this, check.packageUpdateUrl)) {
					Database.setLastProjectModTime(check.packageUpdateTime);
					onXMLUpdate(appId);
				}
			}

			// Order of the decision: no update and not forced gives noUpdate; forced, or a delta
			// larger than UPDATE_THRESHOLD, takes the full database; anything else fetches the
			// delta. E.g. with a threshold of 500, a deltaSize of 800 downloads the file and 200
			// fetches the delta. A forced run downloads even when no update is flagged.
			if (!check.isUpdateAvailable && !force) {
				complete(DATABASE_UPDATE_PROGRESS_STATUS.noUpdate, null);
			} else if (force || check.deltaSize > QMSnapEvent.DATABASE.UPDATE_THRESHOLD) {
				downloadDatabase(check, appId, locale);
			} else {
				JSONObject delta = (JSONObject) client.call(WebServiceModule.METHOD_NAMES.DATABASE_UPDATE,
				        token, lastServerUpdate, locale);
				// Checked once, after the delta has arrived. A cancel during the RPC skips
				// applying it, and nothing has been written yet.
				if (isCancelRequested) {
					complete(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
				} else {
					applyDelta(delta, appId);
					complete(DATABASE_UPDATE_PROGRESS_STATUS.jsonUpdateSuccess,
					        getCompletionInfo(L.getString(L.LABEL_NOTIFICATION_UPDATE_COMPLETE, "Update complete")));
				}
			}
		} catch (Exception e) {
			// Any exception from the check, the XML refresh, the download or the delta ends as
			// updateFail, with the exception message under errorMessage.
			Log.e(TAG, "Database update failed", e);
			Bundle info = new Bundle();
			info.putString("errorMessage", e.getMessage());
			complete(DATABASE_UPDATE_PROGRESS_STATUS.updateFail, info);
		}
	}

	/**
	 * Downloads the full database next to the current one; the swap follows once the listeners
	 * have been told (see complete).
	 */
	private void downloadDatabase(DatabaseUpdateCheckObject check, String appId, String locale)
	        throws IOException {
		// The .download suffix keeps the new file apart from the open ConferenceDB until the swap.
		File file = new File(Database.getDbPath(Database.CONFERENCE_DB_NAME, appId) + ".download");
		boolean finished = downloadFile(check.initDBUrl, file, new DownloadListener() {
			public boolean onProgress(int percent) {
				onUpdateProgress(percent);
				return !isCancelRequested;
			}
		});
		// A stopped download removes this file; downloadFile has already deleted its own .tmp.
		if (!finished) {
			file.delete();
			complete(DATABASE_UPDATE_PROGRESS_STATUS.updateCancel, null);
			return;
		}
		// swapDatabase opens the new file with the current key, so it is encrypted the same way.
		if (Globals.shouldEncryptDB(this)) {
			Database.encryptDatabase(this, file, Database.CONFERENCE_DB_NAME, locale, appId, true);
		}
		// Recorded before complete is posted, so it is in place when the swap runs on the main
		// thread.
		Database.markSwapDBNewVintageTimestamp(appId, check.vintage);

		Bundle info = getCompletionInfo(L.getString(L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, "Download complete"));
		// The app id and path reach serviceCompleted in the info bundle.
		info.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_APP_ID, appId);
		info.putString(QMBundleKeys.DB_UPDATE_DB_DOWNLOAD_PATH, file.getAbsolutePath());
		complete(DATABASE_UPDATE_PROGRESS_STATUS.dbDownloadSuccess, info);
	}

	/**
	 * Upserts the delta rows into the ConferenceDB in one transaction and stores the new vintage.
	 * A row matches a stored one by its key column, e.g. eventId for Events.
	 */
	private void applyDelta(JSONObject delta, String appId) throws Exception {
		Database db = Database.getInstance(this, Database.CONFERENCE_DB_NAME, appId);
		JSONObject tables = delta.optJSONObject("tables");
		// All tables go in one transaction. An exception in any row skips
		// setTransactionSuccessful, so endTransaction discards every change, and the vintage line
		// after the finally is never reached.
		db.beginTransaction();
		try {
			// A delta without a tables object writes nothing but still advances the stored
			// vintage.
			Iterator<String> names = tables == null ? null : tables.keys();
			while (names != null && names.hasNext()) {
				String table = names.next();
				String objectName = Database.getObjectNameFrom(table);
				// Lower-cases the first letter and appends Id, e.g. an object name of "Session"
				// gives "sessionId".
				String keyColumn = objectName.substring(0, 1).toLowerCase() + objectName.substring(1) + "Id";
				upsertRows(db, table, keyColumn, tables.getJSONArray(table));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		Database.setLastServerUpdate(delta.getLong("vintage"));
	}

	/**
	 * Writes each row by updating the stored row with the same key, or inserting it when there is
	 * none; only keys that are columns of the local table are written. Shared with
	 * BackgroundMessageUpdater's Messages rows.
	 */
	public static void upsertRows(Database db, String table, String keyColumn, JSONArray rows) throws Exception {
		// Column names of the local table; server keys missing from it are dropped.
		Hashtable<String, String> columns = db.getTable(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			ContentValues cv = new ContentValues();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The local row id is never taken from the server.
				if (columns.containsKey(key) && !key.equals("_id")) {
					if (row.isNull(key)) {
						cv.putNull(key);
					} else {
						// Every non-null value is written as its string form, e.g. the number 42
						// as "42".
						cv.put(key, row.get(key).toString());
					}
				}
			}
			// A row with no known columns is skipped rather than inserted empty.
			if (cv.size() == 0) {
				continue;
			}
			long updated = 0;
			// When the table has no such key column or the row's key is null, the update is
			// skipped and the row is inserted.
			if (columns.containsKey(keyColumn) && !row.isNull(keyColumn)) {
				updated = db.update(table, cv, keyColumn + " = ?", new String[] { row.getString(keyColumn) });
			}
			// An update that matched no row falls through to insert.
			if (updated < 1) {
				db.insert(table, null, cv);
			}
		}
	}

	private Bundle getCompletionInfo(String message) {
		Bundle info = new Bundle();
		info.putString(QMBundleKeys.DB_UPDATE_COMPLETE_TITLE, getString(R.string.AppName));
		info.putString(QMBundleKeys.DB_UPDATE_COMPLETE_MESSAGE, message);
		return info;
	}

	/**
	 * Reports on the main thread. A downloaded database is swapped in right after the listeners'
	 * broadcasts were queued, so they run against the new file. The selected locale is already the
	 * one the file was downloaded for.
	 */
	private void complete(final DATABASE_UPDATE_PROGRESS_STATUS status, final Bundle info) {
		mHandler.post(new Runnable() {
			public void run() {
				serviceCompleted(status, info);
				// serviceCompleted runs first and the swap follows in the same main-thread task,
				// so no other main-thread work runs between them.
				if (status == DATABASE_UPDATE_PROGRESS_STATUS.dbDownloadSuccess) {
					Database.swapDatabase();
				}
			}
		});
	}

	/**
	 * Called for each progress step of downloadFile; returning false stops the download.
	 */
	interface DownloadListener {
		boolean onProgress(int percent);
	}

	/**
	 * GETs url into target through a temporary sibling, which replaces target only when the whole
	 * body arrived. Progress is the share of Content-Length.
	 * 
	 * @return false when the listener stopped the download
	 */
	static boolean downloadFile(String url, File target, DownloadListener listener)
	        throws IOException {
		File temp = new File(target.getAbsolutePath() + ".tmp");
		// Creates any missing parent folders, e.g. a new event's folder on its first download.
		target.getParentFile().mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		// Stays true unless the listener returns false, which also ends the read loop.
		boolean finished = true;
		try {
			// Any status other than 200 throws before temp is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			// This is -1 when the server sends no length, and then every step reports 0.
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int length;
			while (finished && (length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				done += length;
				// Integer percent of bytes so far, capped at 100 in case the body runs longer than
				// announced; e.g. 4096 of 10000 bytes gives 40.
				int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
				// The listener hears each percent value once, not every 8 KB chunk.
				if (percent != lastPercent) {
					lastPercent = percent;
					finished = listener.onProgress(percent);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			connection.disconnect();
		}
		if (!finished) {
			temp.delete();
			return false;
		}
		// Only a complete download gets here, so target is only ever replaced by a whole body.
		target.delete();
		if (!temp.renameTo(target)) {
			throw new IOException("Cannot move the download to " + target);
		}
		return true;
	}

	/**
	 * Called on the main thread once per run, with the outcome and an info bundle that can be
	 * null.
	 */
	protected abstract void serviceCompleted(DATABASE_UPDATE_PROGRESS_STATUS status, Bundle updateInfo);

	/**
	 * Called on the worker thread during a full download, once per change of percent.
	 */
	protected abstract void onUpdateProgress(int progress);

	protected abstract void onDownloadCompleted(Bundle eventData);

	/**
	 * Called on the worker thread after a new application.xml was fetched and its time stored.
	 */
	protected abstract void onXMLUpdate(String appId);

	protected abstract void onDownloadFailed(Bundle eventData);

	protected abstract void resetService();
}
