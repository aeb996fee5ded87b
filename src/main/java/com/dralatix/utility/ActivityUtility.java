/*
 * Shared helpers for screens: toasts that may be requested from any thread, an online check that
 * warns the user by itself, dialog builders, and intents for opening a file, a web page, an email,
 * a dialer or the message composer. Every toast path ends in showToast, which moves the work to
 * the main thread. The intent helpers start their activity at once through the given context,
 * except getOpenDocumentIntent, which only builds the intent so it can also go into a
 * notification.
 */
package com.dralatix.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;

import java.io.File;

public class ActivityUtility {

	private static final String TAG = ActivityUtility.class.getSimpleName();

	/**
	 * Shows the missing internet toast itself when offline, so callers only skip the action.
	 */
	public static boolean isOnlineForAction(Context context) {
		// The check and the warning happen in one call, so a caller only writes "if
		// (!isOnlineForAction(ctx)) return;".
		boolean online = Globals.isOnline(context);
		if (!online) {
			showMissingInternetToast(context);
		}
		return online;
	}

	public static void showMissingInternetToast(Context context) {
		// The text is looked up by its localization key, with the bundled string resource as the
		// fallback.
		showShortToastMessage(context, L.getString(context, L.ALERT_CONNECTION_ERROR_MESSAGE, R.string.ALERT_CONNECTION_ERROR_MESSAGE));
	}

	/**
	 * May be called from any thread; the toast is shown on the main thread.
	 */
	public static void showShortToastMessage(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Like showShortToastMessage, but stays longer.
	 */
	public static void showSmartToastMessage(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	public static void showShortLocalizedToastMessage(Context context, L key, int defaultStringRes) {
		showShortToastMessage(context, L.getString(context, key, defaultStringRes));
	}

	/**
	 * A message for developers: always logged, shown only in a debuggable build.
	 */
	public static void showDebugMessage(Context context, String message) {
		Log.d(TAG, message);
		if (Globals.isRunningDebugMode(context)) {
			showShortToastMessage(context, message);
		}
	}

	private static void showToast(final Context context, final String message, final int duration) {
		// A Handler on the main looper lets background threads call every toast method; the toast
		// appears once the main thread runs the post, not during this call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}

	/**
	 * The simple class name, used as log tag and as fragment tag.
	 */
	public static String getObjectTag(Object object) {
		// For an anonymous class this is an empty string, so such objects all share one tag.
		return object.getClass().getSimpleName();
	}

	public static ProgressDialog getProgressDialog(Context context, boolean indeterminate, String message) {
		// The dialog is only configured, not shown; the caller decides when to call show() and
		// must dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(indeterminate);
		dialog.setMessage(message);
		return dialog;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * A view intent for the file, typed by its extension.
	 */
	public static Intent getOpenDocumentIntent(String filePath) {
		File file = new File(filePath);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
		// With NO_HISTORY the viewer leaves the back stack once the user moves away from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}

	/**
	 * True when the smallest screen side is at least 600dp.
	 */
	public static boolean isDeviceTablet() {
		// The system resources are used, so no Context is needed; a 600dp-wide phone in landscape
		// still counts by its smaller side.
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void openInDeviceBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showEmailComposer(Context context, String to, String subject, String body) {
		// A "mailto:" SENDTO intent is offered to email apps only; the recipient, subject and body
		// go as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}

	public static void dialNumber(Context context, Uri phoneUri) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
	}

	/**
	 * A tap opens the message composer for the attendee under "ID". The id is read now, so the
	 * attendee may be invalidated afterwards.
	 */
	public static void setMessageButtonOnClickListener(final Context context, ImageView button, Attendee attendee) {
		final String attendeeId = attendee.getString("attendeeId");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ID", attendeeId);
				// getDetailsIntent may return null, so the tap then does nothing.
				Intent intent = QMActionBarFragmentActivity.getDetailsIntent(context, bundle, QMComponentKeys.DetailsType.MESSAGE_COMPOSE_TYPE);
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		});
	}

}
