/*
 * Navigation shared by screens: home is the details screen for the main event's component key,
 * resolved like any other details type.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Intent;

import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;

public class QMCommon {

	/**
	 * Opens the main event's home screen, clearing the screens above it. The component may be
	 * null.
	 */
	public static void goToHomeScreen(Activity activity, QMComponent component) {
		Intent intent = QMActionBarFragmentActivity.getDetailsIntent(activity, null, QMComponentKeys.getMainEventQMComponentKey(activity));
		if (intent != null) {
			// CLEAR_TOP brings back an existing home screen in the task and finishes the screens
			// above it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

}
