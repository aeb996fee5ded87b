/*
 * Chooses between the current snap event and the app itself for ids, the locale and service URLs.
 * Each getter asks MySnapEvent whether an event is current and otherwise falls back to the app's
 * values in QMSnapEvent.APPLICATION or QMSnapApp. The analytics map is public static state that
 * this class never assigns.
 */
package com.dralatix.quickstart.configuration;

import android.text.TextUtils;

import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.HashMap;

/**
 * What the current context shares: its app id, its selected locale, its urls and its analytics
 * names. The context is the current snap event when one is set, otherwise the app itself.
 */
public class QMSnapBase {

	/**
	 * Component name -> (event key -> analytics event name), from application.xml.
	 */
	public static HashMap<String, HashMap<String, String>> analytics;

	public static boolean isInSnapEvent() {
		return MySnapEvent.hasCurrentMySnapEvent();
	}

	/**
	 * The current snap event's id, otherwise the app key; never null.
	 */
	public static String getAppId() {
		// For example, with no current event the app key is returned; a null from either source
		// becomes "".
		String appId = isInSnapEvent() ? MySnapEvent.getCurrentSnapEventId() : QMSnapEvent.APPLICATION.APP_KEY;
		return appId == null ? "" : appId;
	}

	/**
	 * The locale code selected for the current context; "" when none is.
	 */
	public static String getSelectedLocale() {
		// The locale comes from MySnapEvent whether or not an event is current; both null and ""
		// give "".
		String locale = MySnapEvent.getCurrentSnapEventSelectedLocale();
		return TextUtils.isEmpty(locale) ? "" : locale;
	}

	/**
	 * Event list and event password calls (types 272-275) belong to the app and go to
	 * base/appKey/rpcVersion of the app; every other call goes to the current context,
	 * base/contextId/rpcVersion. The base is the rpcurl for the method, else the "default" rpcurl,
	 * else baseURL.
	 */
	public static String getOptRpcUrl(String method, int methodType) {
		// The range test assumes the event-list and event-password type constants are numbered
		// consecutively between these two bounds.
		if (methodType >= WebServiceModule.METHOD_TYPES.SNAP_GET_SNAP_EVENTS
		        && methodType <= WebServiceModule.METHOD_TYPES.SNAP_VERIFY_EVENT_PWD) {
			return QMSnapApp.getRpcUrlWithAppId(method, QMSnapApp.getAppKey());
		}
		return QMSnapEvent.getRpcUrl(method);
	}

	public static String getQSAnalyticsUrl() {
		return QMSnapEvent.getAnalyticsUrl();
	}
}
