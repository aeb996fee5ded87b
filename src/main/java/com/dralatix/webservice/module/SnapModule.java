/*
 * Builds two app-level JSON-RPC calls, one listing events and one checking an event password, and
 * turns the list reply into SnapEvent objects. Each static entry point makes a module holding the
 * app id and password and hands it to the WebService with the matching method type. The same type
 * later picks both the request builder and the reply handler. Only the event list yields records;
 * the password check returns null, so its success callback gets a null list.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the events of the app and checks event passwords. These calls go to the app's own url
 * (QMSnapBase.getOptRpcUrl), not to the current event's.
 */
public class SnapModule extends WebServiceModule {

	private static final String TAG = SnapModule.class.getSimpleName();

	private String mAppId = "";
	private String mPassword = "";

	/**
	 * Asks for every event of the app.
	 */
	public static void getSnapEvents(WebService ws) {
		getSnapEvents(ws, "");
	}

	/**
	 * Asks for the one event with this app id; an empty id asks for all.
	 */
	public static void getSnapEvents(WebService ws, String appId) {
		// The password stays empty because the list call sends only the app id.
		SnapModule module = new SnapModule(appId, "");
		ws.requestAsynchronously(METHOD_TYPES.SNAP_GET_SNAP_EVENTS, module, false);
	}

	/**
	 * A wrong password comes back as a failure.
	 */
	public static void verifySnapEventPassword(WebService ws, String appId, String password) {
		SnapModule module = new SnapModule(appId, password);
		ws.requestAsynchronously(METHOD_TYPES.SNAP_VERIFY_EVENT_PWD, module, false);
	}

	private SnapModule(String appId, String password) {
		mAppId = appId;
		mPassword = password;
	}

	@Override
	public RequestBundle getWebServiceRequestParams(int method) {
		RequestBundle bundle = null;
		switch (method) {
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			bundle = getSnapEventsParams(method);
			break;
		case METHOD_TYPES.SNAP_VERIFY_EVENT_PWD:
			bundle = getVerifyEventPasswordParams(method);
			break;
		default:
			Log.e(TAG, "No matching Method types found in getRequestParams");
			break;
		}
		return bundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int method, JSONObject response, Bundle bundle) throws JSONException {
		ArrayList<? extends ActiveRecord> incomingQuickStartObjects = null;
		switch (method) {
		case METHOD_TYPES.SNAP_GET_SNAP_EVENTS:
			incomingQuickStartObjects = handleGetSnapEventsResponse(response);
			break;
		// The password check gives no records; its callers learn only whether the call succeeded
		// or failed.
		default:
			break;
		}
		return incomingQuickStartObjects;
	}

	/**
	 * Returns the events unsaved, in reply order; the callers store them. A reply without
	 * "SnapEvents" throws to the caller.
	 */
	private ArrayList<SnapEvent> handleGetSnapEventsResponse(JSONObject response) throws JSONException {
		ArrayList<SnapEvent> events = new ArrayList<SnapEvent>();
		// getJSONArray throws when the key is missing or is not an array, and JSONRPCWebService
		// reports that as a failure; an empty array gives an empty list.
		JSONArray snapEvents = response.getJSONArray("SnapEvents");
		for (int i = 0; i < snapEvents.length(); i++) {
			// getJSONObject throws on an entry that is not an object, and the whole list is then
			// lost.
			events.add(new SnapEvent(snapEvents.getJSONObject(i)));
		}
		return events;
	}

	/**
	 * Request Building methods
	 */
	private RequestBundle getSnapEventsParams(int method) {
		Object[] params = { mAppId };
		return new RequestBundle(METHOD_NAMES.SNAP_GET_SNAP_EVENTS, method, "", params);
	}

	private RequestBundle getVerifyEventPasswordParams(int method) {
		Object[] params = { mAppId, mPassword };
		return new RequestBundle(METHOD_NAMES.SNAP_VERIFY_EVENT_PWD, method, "", params);
	}
}
