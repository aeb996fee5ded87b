/*
 * Posts app notifications on one shared channel: a plain tappable notification, a progress
 * notification updated in place by its id, and removal of them all. getManager creates the channel
 * on first use on Android 8 and later, so every path that notifies goes through it before posting.
 */
package com.dralatix.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationUtility {

	/**
	 * Every notification of this class is posted on this one channel.
	 */
	private static final String CHANNEL_ID = "notifications";

	/**
	 * Opens the app at its start screen; the type goes along under "notificationType".
	 */
	public static Intent getNotificationIntent(Context context, int type) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			// Without a launch activity an empty intent is used, so the extra and flags can still
			// be set.
			intent = new Intent();
		}
		// NEW_TASK is needed to start from outside an activity; CLEAR_TOP brings back a running
		// start screen instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notificationType", type);
		return intent;
	}

	/**
	 * A notification with the same id replaces the one shown. Tapping it starts the intent.
	 */
	public static void showNotification(Context context, int id, String title, String message, Intent intent) {
		NotificationCompat.Builder builder = getBuilder(context, title, message)
				.setAutoCancel(true);
		if (intent != null) {
			// The request code is the notification id, so each id keeps its own pending intent;
			// FLAG_UPDATE_CURRENT puts new extras into an existing one of the same id.
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		getManager(context).notify(id, builder.build());
	}

	/**
	 * Removes every notification of the app.
	 */
	public static void reset(Context context) {
		// Also removes progress notifications, which the user cannot swipe away.
		getManager(context).cancelAll();
	}

	private static NotificationManager getManager(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is checked on every call and created only once; it is named after the app's
		// label.
		if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return manager;
	}

	private static NotificationCompat.Builder getBuilder(Context context, String title, String message) {
		// The small icon is the app's launcher icon.
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(message);
	}

	/**
	 * An ongoing notification with a progress bar, shown on creation until cancel. The progress
	 * is indeterminate until setProgress is called.
	 */
	public static class ProgressNotification {

		/**
		 * The builder is kept so each update changes only the progress and reposts the same
		 * notification.
		 */
		private Context mContext;
		private int mId;
		private NotificationCompat.Builder mBuilder;

		public ProgressNotification(Context context, Intent contentIntent, int id, String title, String message) {
			mContext = context;
			mId = id;
			mBuilder = getBuilder(context, title, message)
					.setOngoing(true)
					.setProgress(100, 0, true);
			if (contentIntent != null) {
				mBuilder.setContentIntent(PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			getManager(context).notify(mId, mBuilder.build());
		}

		public void setProgress(int percent) {
			// E.g. 40 shows the bar at 40 of 100 and switches it from indeterminate to
			// determinate.
			mBuilder.setProgress(100, percent, false);
			getManager(mContext).notify(mId, mBuilder.build());
		}

		public void cancel() {
			// Cancel is the only way to remove it, as the ongoing flag keeps the user from
			// dismissing it.
			getManager(mContext).cancel(mId);
		}

	}

}
