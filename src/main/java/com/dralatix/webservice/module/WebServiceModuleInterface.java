package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a WebService needs from a module: the request for a method type, with its url, and what
 * to make of the reply.
 */
public interface WebServiceModuleInterface {

	/**
	 * @return the request with its url set, or null when the module builds none for this type
	 */
	WebServiceModule.RequestBundle getRequestParams(int methodType);

	/**
	 * Runs off the main thread and may write to the database and to callbackData.
	 */
	ArrayList<? extends ActiveRecord> handleResponse(int type, JSONObject response, Bundle callbackData) throws JSONException;
}
