/*
 * Starts an external scanner app through an implicit intent and turns the intent it returns into
 * an IntentResult. The scan is launched from a fragment, so that fragment's onActivityResult
 * receives it and passes the three values to parseActivityResult. The REQUEST_CODE check there
 * separates scans from other results.
 */
package com.dralatix.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Asks a barcode scanner app for a scan by intent and reads its result. The scan result comes
 * back to the fragment's onActivityResult.
 */
public class IntentIntegrator {

	/**
	 * Fits in the 16 bits a support fragment may use, and differs from the login request 10914.
	 */
	public static final int REQUEST_CODE = 0x0000c0de;

	/**
	 * Action and package of the scanner app; the package name also forms the store link offered
	 * when none is installed.
	 */
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String SCANNER_PACKAGE = "com.google.zxing.client.android";
	private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

	/**
	 * Starts the scanner for the fragment's result. Without a scanner app it offers to install one.
	 */
	public static void initiateScan(final Activity activity, Fragment fragment) {
		Intent intent = new Intent(SCAN_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// resolveActivity looks for an installed handler first, so startActivityForResult is only
		// called when one exists.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			fragment.startActivityForResult(intent, REQUEST_CODE);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Install Barcode Scanner?");
		builder.setMessage("This application requires Barcode Scanner. Would you like to install it?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The market: URI opens the store page for the scanner package; with no store
					// app, startActivity throws and the catch below swallows it.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SCANNER_PACKAGE)));
				} catch (ActivityNotFoundException e) {
					// No market app either: nothing can be installed.
				}
			}
		});
		// A null listener just dismisses the dialog.
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * @return the scan, or null for another request or a cancelled scan
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any mismatch gives null; a successful scan can still carry null contents when the
		// SCAN_RESULT extra is absent.
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
			return null;
		}
		return new IntentResult(intent.getStringExtra(EXTRA_SCAN_RESULT));
	}
}
