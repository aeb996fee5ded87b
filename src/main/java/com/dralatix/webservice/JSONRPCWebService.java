/*
 * Runs a module's JSON-RPC request off the main thread and reports the outcome to the callback
 * given at construction. The module supplies the request for a method type and later turns the
 * reply into records; the request bundle goes along to every callback so receivers can tell calls
 * apart. Each call gets its own AsyncTask on the thread pool, so several requests can run at once
 * and finish in any order.
 */
package com.dralatix.webservice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.webservice.module.WebServiceModule;
import com.dralatix.webservice.module.WebServiceModuleInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a module's request as a JSON-RPC call to the request's url. The call and the module's
 * handleResponse run on a background thread; the callback is then invoked on the main thread:
 * webServiceCalbackWithJson and webServiceCallback on success, webServiceFail otherwise.
 */
public class JSONRPCWebService implements WebService {

	private static final String TAG = JSONRPCWebService.class.getSimpleName();

	private WebServiceCallback mCallback;

	public JSONRPCWebService(WebServiceCallback callback) {
		mCallback = callback;
	}

	/**
	 * The flag is not used here: every request is sent at once.
	 */
	@Override
	public void requestAsynchronously(final int methodType, final WebServiceModuleInterface module, boolean flag) {
		final WebServiceModule.RequestBundle request = module.getRequestParams(methodType);
		// With no request the callbacks still get a non-null, empty bundle.
		final Bundle data = request == null ? new Bundle() : request.toBundle();

		new AsyncTask<Void, Void, Void>() {

			private JSONObject mResult;
			private ArrayList<? extends ActiveRecord> mList;
			private String mError;

			@Override
			protected Void doInBackground(Void... params) {
				if (request == null) {
					mError = "No request for method type " + methodType;
					// Returning here skips the log below, whose request.getMethod() would throw on
					// a null request.
					return null;
				}
				try {
					JSONRPCClient client = JSONRPCClient.create(request.getUrl());
					mResult = (JSONObject) client.call(request.getMethod(), request.getParams());
					// handleResponse runs on the background thread, so anything it writes to data
					// is in place before onPostExecute hands the bundle on.
					mList = module.handleResponse(methodType, mResult, data);
				} catch (JSONRPCException e) {
					// The client wraps the server's error in its own; the server's message is kept.
					mError = e.getCause() instanceof JSONRPCException ? message(e.getCause().getMessage()) : e.getMessage();
				} catch (Exception e) {
					// Any other failure, such as a JSONException from handleResponse or a reply
					// that is not a JSONObject, is reported with its class name.
					mError = e.getClass().getSimpleName() + ": " + e.getMessage();
				}
				if (mError != null) {
					Log.e(TAG, request.getMethod() + " failed: " + mError);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (mError != null) {
					mCallback.webServiceFail(mError, data);
				} else {
					// Both success callbacks get the same bundle, the JSON first; mList is null
					// when the module builds no records.
					mCallback.webServiceCalbackWithJson(mResult, data);
					mCallback.webServiceCallback(mList, data);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The "message" of a JSON-RPC error object, else the error as the server sent it.
	 */
	private static String message(String error) {
		try {
			// For example {"code":-32600,"message":"Bad"} gives "Bad"; an object without "message"
			// gives the whole text back.
			return new JSONObject(error).optString("message", error);
		} catch (JSONException e) {
			return error;
		}
	}
}
