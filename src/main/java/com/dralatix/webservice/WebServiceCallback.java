/*
 * Interface for receiving web service outcomes: a failure with its message, or a success as the
 * reply's result object and the records built from it.
 */
package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Receives the outcome of a web service request on the main thread. The bundle is the request
 * bundle (url, method, method id, params), plus whatever the module's handleResponse wrote to it.
 */
public interface WebServiceCallback {

	/**
	 * Takes a raw Apache HttpResponse; JSONRPCWebService never calls it.
	 */
	void webServiceResponse(HttpResponse response);

	void webServiceFail(String errorMessage, Bundle bundle);

	/**
	 * @param list records the module built from the reply; may be null
	 */
	void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle);

	/**
	 * @param json the "result" object of the reply
	 */
	void webServiceCalbackWithJson(JSONObject json, Bundle bundle);
}
