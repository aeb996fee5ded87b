/*
 * A download runs on its own thread, streams into a hidden temporary file, renames it into place
 * and reports each state through one notification with a fixed id. Every notifyProgress call
 * replaces that notification: progress while copying, then a done or failed state. The open intent
 * is attached only on success, when the final path is known.
 */
package com.dralatix.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dralatix.quickstart.localization.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on its own thread, so it goes on after the starting screen has closed. The file
 * gets the extension of its URL, or of its content type, added to the target path; it is written
 * under a hidden name first, so a lookup never finds a partial file. The progress is shown in a
 * notification, which opens the file once it is complete (DocumentViewer, the only caller, always
 * asks for it).
 */
public class DownloadNotificationCenter {

	private static final String TAG = DownloadNotificationCenter.class.getSimpleName();

	/**
	 * All fields are set once in the constructor and only read by the download thread afterwards.
	 */
	private Context mContext;
	private String mTitle;
	private String mCategory;
	private String mUrl;
	private String mTargetPath;
	private int mNotificationId;

	public DownloadNotificationCenter(Context appContext, boolean showNotification, String notificationTitle,
	        String notificationCategory, String url, String targetPathWithoutExtension) {
		mContext = appContext;
		mTitle = notificationTitle;
		mCategory = notificationCategory;
		mUrl = url;
		mTargetPath = targetPathWithoutExtension;
		// The id comes from the URL, so a second download of the same URL updates the same
		// notification and its open intent.
		mNotificationId = url.hashCode();
		// The category names the notification channel that Android 8 and later require.
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel uses the category as both id and visible name; creating an existing
			// channel again leaves it as it is.
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(notificationCategory, notificationCategory,
			        NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		// An ongoing 0% notification appears before the connection opens, so the user sees the
		// download start at once.
		notifyProgress(mTitle, 0, null);
		HttpURLConnection connection = null;
		File temp = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// Any status but 200, including a redirect the connection did not follow, ends in the
			// failure notification.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " for " + mUrl);
			}
			String extension = MimeTypeMap.getFileExtensionFromUrl(mUrl);
			if (TextUtils.isEmpty(extension) && connection.getContentType() != null) {
				// The content type's parameters are dropped, e.g. "application/pdf;
				// charset=binary" gives "application/pdf" and then "pdf".
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(connection.getContentType().split(";")[0].trim());
			}
			// Without either extension the target is the path as given.
			File target = new File(TextUtils.isEmpty(extension) ? mTargetPath : mTargetPath + "." + extension);
			target.getParentFile().mkdirs();
			// E.g. target "/x/doc.pdf" gives "/x/.doc.pdf.download" in the same folder, so the
			// rename stays on one file system.
			temp = new File(target.getParent(), "." + target.getName() + ".download");

			// -1 when the server sends no length; the percentage then stays 0 until the end.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int length;
				// Stops at the stream end (-1); a read of 0 also ends the loop.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
					done += length;
					// E.g. total 200000 and done 8192 gives 4; the notification is rebuilt only
					// when this whole number changes, at most about a hundred times.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyProgress(mTitle, percent, null);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// The final name appears only after the whole file is written.
			if (!temp.renameTo(target)) {
				throw new Exception("Cannot move the download to " + target);
			}
			notifyProgress(L.getString(L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, "Download complete"), -1,
			        target.getAbsolutePath());
		} catch (Exception e) {
			Log.e(TAG, "Download failed: " + mUrl, e);
			if (temp != null) {
				// The partial file is removed so it never lingers under its hidden name.
				temp.delete();
			}
			notifyProgress(L.getString(L.LABEL_NOTIFICATION_DOWNLOAD_FAIL, "Download failed"), -1, null);
		} finally {
			if (connection != null) {
				// Disconnects on success and failure alike.
				connection.disconnect();
			}
		}
	}

	/**
	 * @param percent -1 once the download has ended
	 * @param path the downloaded file, opened by a tap on the notification
	 */
	private void notifyProgress(String title, int percent, String path) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mCategory)
		        .setContentTitle(title)
		        .setContentText(mUrl)
		        .setOnlyAlertOnce(true);
		// A percent of -1 marks the end: a finished icon, and the notification becomes dismissable
		// and closes on tap.
		if (percent >= 0) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setProgress(100, percent, false);
		} else {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true);
		}
		if (path != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= 23) {
				// FLAG_IMMUTABLE exists from API 23, so it is added only there.
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			// The request code is the notification id, so intents of different downloads do not
			// overwrite each other's paths.
			builder.setContentIntent(PendingIntent.getActivity(mContext, mNotificationId,
			        ActivityUtility.getOpenDocumentIntent(path), flags));
		}
		NotificationManagerCompat.from(mContext).notify(mNotificationId, builder.build());
	}
}
