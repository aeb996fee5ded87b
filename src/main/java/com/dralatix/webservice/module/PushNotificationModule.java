/*
 * Builds the JSON-RPC requests that register or unregister a push registration id. Each static
 * entry point makes a one-off module holding the ids and url and hands it to the WebService with
 * the matching method type; through the WebServiceModule base that type picks the request builder
 * below, and getUrl picks the address. The user's authentication token is read when the request is
 * built, not when the module is made.
 */
package com.dralatix.webservice.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

/**
 * Registers and unregisters the device's push registration id with the server of the current
 * context. A non-empty url replaces the default one.
 */
public class PushNotificationModule extends WebServiceModule {

	private static final String TAG = PushNotificationModule.class.getSimpleName();

	private String mRegId;
	private String mAttendeeId;
	private String mUrl;

	/**
	 * The context is not needed for the request: the event is the one of the url.
	 */
	public static void registerPushNotification(WebService ws, Context context, String regId, String attendeeId, String url) {
		PushNotificationModule module = new PushNotificationModule(regId, attendeeId, url);
		ws.requestAsynchronously(METHOD_TYPES.REGISTER_PUSH_NOTIFICATION, module, false);
	}

	public static void unregisterPushNotification(WebService ws, String regId, String url) {
		// mAttendeeId is not part of the unregister params, so the empty value is never sent.
		PushNotificationModule module = new PushNotificationModule(regId, "", url);
		ws.requestAsynchronously(METHOD_TYPES.UNREGISTER_PUSH_NOTIFICATION, module, false);
	}

	private PushNotificationModule(String regId, String attendeeId, String url) {
		mRegId = regId;
		mAttendeeId = attendeeId;
		mUrl = url;
	}

	@Override
	public String getUrl(String method, int methodType) {
		// A null or empty url falls back to the base module's url for the method.
		return TextUtils.isEmpty(mUrl) ? super.getUrl(method, methodType) : mUrl;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		RequestBundle bundle = null;
		switch (method) {
		case METHOD_TYPES.REGISTER_PUSH_NOTIFICATION:
			bundle = getRegisterParams(method);
			break;
		case METHOD_TYPES.UNREGISTER_PUSH_NOTIFICATION:
			bundle = getUnregisterParams(method);
			break;
		// Any other type gives a null request, which JSONRPCWebService reports through
		// webServiceFail.
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * Request Building methods
	 */
	private RequestBundle getRegisterParams(int method) {
		// Sent in this order: token, registration id, attendee id.
		Object[] params = { User.getUserAuthenticationToken(), mRegId, mAttendeeId };
		return new RequestBundle(METHOD_NAMES.PUSH_MESSAGE_REGISTER, method, "", params);
	}

	private RequestBundle getUnregisterParams(int method) {
		Object[] params = { User.getUserAuthenticationToken(), mRegId };
		return new RequestBundle(METHOD_NAMES.PUSH_MESSAGE_UNREGISTER, method, "", params);
	}
}
