/*
 * A self-repeating main-thread runnable checks, on every tick, that a user is logged in, messaging
 * is on and the device is online, and only then fetches on a new thread. updateMessages reads the
 * stored timestamp, asks the server for messages after it, upserts them in one transaction, posts
 * a refresh on the bus and stores the server's new timestamp. Ticks go on even when a check fails,
 * so messages arrive once the conditions hold again.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.model.LastServerUpdate;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.QMBaseDatabaseService;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the logged-in user's new messages into the Messages table now (at the drawer's start and
 * after a login) and then every poll interval, while the event has a Messaging component. The time of the last fetch is kept as the
 * user's "messaging" LastServerUpdate, so each request asks only for newer messages.
 */
public class BackgroundMessageUpdater {

	private static final String TAG = BackgroundMessageUpdater.class.getSimpleName();

	/**
	 * The application context, so the repeating runnable holds no screen alive.
	 */
	private Context mContext;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mUpdate = new Runnable() {
		public void run() {
			// The conditions are checked on every tick, not once at start, so logging out or
			// losing the network pauses fetching without stopping the schedule.
			if (User.getUserLoggedIn() && QMSnapEvent.isMessagingAvailable() && Globals.isOnline(mContext)) {
				// The network call and database writes leave the main thread; each tick may start
				// its own thread, even when an earlier fetch has not finished.
				new Thread(new Runnable() {
					public void run() {
						updateMessages();
					}
				}).start();
			}
			// The next tick is always scheduled, whether or not this one fetched anything.
			mHandler.postDelayed(this, QMSnapEvent.DATABASE.POLL_INTERVAL * 1000);
		}
	};

	public BackgroundMessageUpdater(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startMessageUpdate() {
		mHandler.removeCallbacks(mUpdate);
		// post rather than postDelayed makes the first fetch run at once; removing first keeps a
		// second start from doubling the chain.
		mHandler.post(mUpdate);
	}

	public void stopMessageUpdate() {
		mHandler.removeCallbacks(mUpdate);
	}

	private void updateMessages() {
		String appId = QMSnapBase.getAppId();
		String attendeeId = User.getUserAttendeeId();
		String type = LastServerUpdate.LASTSERVERUPDATE_TYPE.messaging.name();
		// The record is keyed by app, attendee and the messaging type, so each user of each event
		// keeps their own position.
		LastServerUpdate lastUpdate = new LastServerUpdate(appId, attendeeId, type);
		try {
			// 0 asks the server for every message; it stays 0 when there is no record or its
			// timestamp is empty.
			long since = 0;
			if (lastUpdate.exists() && !TextUtils.isEmpty(lastUpdate.getString(LastServerUpdate.LastServerUpdateTimestamp))) {
				since = Long.parseLong(lastUpdate.getString(LastServerUpdate.LastServerUpdateTimestamp));
			}
			JSONObject result = (JSONObject) JSONRPCClient.create(QMSnapBase.getOptRpcUrl(
			        WebServiceModule.METHOD_NAMES.GET_MESSAGES, WebServiceModule.METHOD_TYPES.GET_MESSAGES))
			        .call(WebServiceModule.METHOD_NAMES.GET_MESSAGES, User.getUserAuthenticationToken(), attendeeId, since);

			// No array or an empty one skips the database and the refresh, but the timestamp below
			// still moves forward.
			JSONArray messages = result.optJSONArray("Messages");
			if (messages != null && messages.length() > 0) {
				Database db = Database.getInstance(mContext, Database.USER_DB_NAME);
				db.beginTransaction();
				try {
					// Rows are matched on messageId, so a message fetched twice is updated instead
					// of duplicated; the transaction stores all of them or none.
					QMBaseDatabaseService.upsertRows(db, Database.TABLES_INFO.TABLES.Messages.toString(), "messageId", messages);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// New messages reload the open lists, Messages among them: a bus refresh, posted on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						Bundle extras = new Bundle();
						extras.putBoolean(QMBundleKeys.OTTO_REFRESH, true);
						QPOttoBus.getInstance().post(extras);
					}
				});
			}

			// The next "since" is the server's own clock, not the device's; a missing field
			// throws, the timestamp stays unchanged, and the next tick asks for the same range
			// again.
			long now = result.getLong("currentTimestamp");
			if (lastUpdate.exists()) {
				lastUpdate.setValue(LastServerUpdate.LastServerUpdateTimestamp, now + "");
				lastUpdate.save();
			} else {
				LastServerUpdate.createLastServerUpdateRecord(appId, attendeeId, type, now).save();
			}
		} catch (Exception e) {
			// Any failure, network or parse or database, is only logged; the schedule is
			// unaffected.
			Log.e(TAG, "Message update failed", e);
		} finally {
			// Invalidated in finally on both paths, so the record is released even after an
			// exception.
			lastUpdate.invalidate();
		}
	}
}
