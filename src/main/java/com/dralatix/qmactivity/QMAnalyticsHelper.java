/*
 * Static bridge that builds the event name from the component name and key and reports it with one
 * value.
 */
package com.dralatix.qmactivity;

import android.content.Context;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.QMAnalytics;

public class QMAnalyticsHelper {

	/**
	 * Reports the event configured for the component and key ("action:level"); without one the
	 * key itself is the event name.
	 */
	public static void reportAnalytics(Context context, String componentName, String analyticsKey, String value) {
		QuickAnalytics.reportEvent(QMAnalytics.getAnalyticsEventName(componentName, analyticsKey), value);
	}

}
