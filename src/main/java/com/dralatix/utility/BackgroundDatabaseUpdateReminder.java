/*
 * Drives the periodic database update check: one shared instance posts a self-repeating runnable
 * on the main thread and calls the registered callback on every tick, while forceUpdate calls it
 * at once with explicit values. The callback is the only link to the update service; without it,
 * forceUpdate starts the service instead. The interval is read again on every start or reset, so a
 * changed poll setting applies from the next reset.
 */
package com.dralatix.utility;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.QMBaseDatabaseService;

/**
 * Reminds the database update service, at a fixed interval, to look for updates. There is one
 * reminder for the whole app; the service registers itself as its callback.
 */
public class BackgroundDatabaseUpdateReminder {

	public static enum DATABASEUPDATE_INTERVAL {
		/**
		 * Every QMSnapEvent.DATABASE.POLL_INTERVAL seconds (application.xml database@pollInterval).
		 */
		INTERVAL_TYPE_FREQUENT
	}

	public interface BackgroundDatabaseUpdateReminderCallback {
		/**
		 * @param data null for a timed reminder, the forceUpdate values otherwise
		 */
		public void shouldTriggerBackgroundDatabaseUpdate(Bundle data);
	}

	/**
	 * Created lazily by getInstance; never reset, so the handler and runnable outlive every
	 * service instance.
	 */
	private static BackgroundDatabaseUpdateReminder sInstance;

	private BackgroundDatabaseUpdateReminderCallback mCallback;

	/**
	 * Ticks run on the main thread, so the callback must hand real work to another thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private long mIntervalMillis;

	private Runnable mReminder = new Runnable() {
		public void run() {
			if (mCallback != null) {
				mCallback.shouldTriggerBackgroundDatabaseUpdate(null);
			}
			// The runnable posts itself again after calling the callback, so the chain continues
			// until removeCallbacks; a null callback only skips the call, the ticks go on.
			mHandler.postDelayed(this, mIntervalMillis);
		}
	};

	private BackgroundDatabaseUpdateReminder() {
	}

	/**
	 * A null callback keeps the one already set, so callers that only force an update pass null.
	 */
	public static synchronized BackgroundDatabaseUpdateReminder getInstance(
	        BackgroundDatabaseUpdateReminderCallback callback) {
		// synchronized keeps two first callers from creating two instances with separate
		// schedules.
		if (sInstance == null) {
			sInstance = new BackgroundDatabaseUpdateReminder();
		}
		if (callback != null) {
			sInstance.mCallback = callback;
		}
		return sInstance;
	}

	/**
	 * The first reminder comes one interval from now; an earlier schedule is dropped.
	 */
	public void startOrResetDBUpdateReminder(DATABASEUPDATE_INTERVAL interval) {
		// The poll setting is in seconds, e.g. 300 gives 300000 ms between ticks.
		mIntervalMillis = QMSnapEvent.DATABASE.POLL_INTERVAL * 1000;
		// Removing first keeps repeated starts from running two chains side by side.
		mHandler.removeCallbacks(mReminder);
		mHandler.postDelayed(mReminder, mIntervalMillis);
	}

	/**
	 * Also forgets the callback, which is the service being stopped.
	 */
	public void stopDBUpdateReminder() {
		mHandler.removeCallbacks(mReminder);
		// Clearing the callback makes the next forceUpdate start the service rather than call a
		// stopped one.
		mCallback = null;
	}

	/**
	 * Asks for an update check now.
	 * 
	 * @param rpcUrl endpoint of the check, "" for the current event's
	 * @param appId event whose database is updated, "" for the current one
	 * @param locale language of the data
	 * @param isLocaleChange true downloads the whole database of that language
	 */
	public void forceUpdate(String rpcUrl, String appId, String locale, boolean isLocaleChange) {
		// The values are bundled under the service's own keys, so the same bundle works both as
		// the callback argument and as the service intent's extras.
		Bundle data = new Bundle();
		data.putString(QMBaseDatabaseService.UPDATE_RPC_URL, rpcUrl);
		data.putString(QMBaseDatabaseService.UPDATE_APP_ID, appId);
		data.putString(QMBaseDatabaseService.UPDATE_LOCALE, locale);
		data.putBoolean(QMBaseDatabaseService.UPDATE_FORCE, isLocaleChange);
		if (mCallback != null) {
			mCallback.shouldTriggerBackgroundDatabaseUpdate(data);
		} else {
			// Without a running service the update starts it; it checks at once with these values.
			Intent intent = new Intent(Globals.context, DatabaseUpdateService.class);
			intent.putExtras(data);
			Globals.context.startService(intent);
		}
	}
}
