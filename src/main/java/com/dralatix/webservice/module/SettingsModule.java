/*
 * Sends the three contact permission flags to the server's save-settings method. saveSettings
 * makes a one-off module holding the flags and hands it to the WebService with SAVE_SETTINGS; only
 * that type yields a request, and the reply is left to the WebServiceModule base.
 */
package com.dralatix.webservice.module;

import android.util.Log;

import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;

/**
 * Saves the signed-in attendee's contact permissions on the server. Each value is 0 or 1.
 */
public class SettingsModule extends WebServiceModule {

	private static final String TAG = SettingsModule.class.getSimpleName();

	private int mAllowEmail;
	private int mAllowPhone;
	private int mAllowMessage;

	public static void saveSettings(WebService ws, int allowEmail, int allowPhone, int allowMessage) {
		SettingsModule module = new SettingsModule(allowEmail, allowPhone, allowMessage);
		ws.requestAsynchronously(METHOD_TYPES.SAVE_SETTINGS, module, false);
	}

	private SettingsModule(int allowEmail, int allowPhone, int allowMessage) {
		mAllowEmail = allowEmail;
		mAllowPhone = allowPhone;
		mAllowMessage = allowMessage;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		RequestBundle bundle = null;
		switch (method) {
		case METHOD_TYPES.SAVE_SETTINGS:
			bundle = getSaveSettingsParams(method);
			break;
		// Any other type gives a null request, which JSONRPCWebService turns into a failure
		// callback.
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	/**
	 * Request Building methods
	 */
	private RequestBundle getSaveSettingsParams(int method) {
		// The server reads params by position: token, attendee, email, phone, message.
		Object[] params = { User.getUserAuthenticationToken(), User.getUserAttendeeId(),
				mAllowEmail, mAllowPhone, mAllowMessage };
		return new RequestBundle(METHOD_NAMES.SAVE_SETTINGS, method, "", params);
	}
}
