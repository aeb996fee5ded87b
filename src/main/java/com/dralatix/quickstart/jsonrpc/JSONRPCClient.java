/*
 * Builds JSON-RPC request objects and hands them to a subclass's doJSONRequest, and create returns
 * the HTTP implementation. call numbers each request from one process-wide counter and unwraps the
 * reply's result.
 */
package com.dralatix.quickstart.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON-RPC requests and returns the "result" member of the reply. Subclasses carry the
 * request to the service.
 */
public abstract class JSONRPCClient {

	/**
	 * Shared by all clients; nextId is synchronized, so two concurrent calls do not get the same
	 * id.
	 */
	private static int sRequestId = 0;

	public static JSONRPCClient create(String uri) {
		return new JSONRPCHttpClient(uri);
	}

	protected abstract JSONObject doJSONRequest(JSONObject request) throws JSONRPCException;

	protected abstract JSONObject doJSONRequest(String request) throws JSONRPCException;

	/**
	 * Sends {"id", "method", "params"} with the params in the given order. A null param is sent as
	 * JSON null, and a JSONArray or JSONObject param stays nested.
	 *
	 * @return the "result" member of the reply
	 */
	public Object call(String method, Object... params) throws JSONRPCException {
		try {
			JSONArray jsonParams = new JSONArray();
			if (params != null) {
				for (Object param : params) {
					// null becomes JSONObject.NULL, so it is written as JSON null and the params
					// after it keep their positions.
					jsonParams.put(param == null ? JSONObject.NULL : param);
				}
			}
			JSONObject request = new JSONObject();
			request.put("id", nextId());
			request.put("method", method);
			request.put("params", jsonParams);
			// get throws JSONException when the reply has no "result" member, and the catch below
			// turns that into a JSONRPCException.
			return doJSONRequest(request).get("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Invalid JSON-RPC request or reply for " + method, e);
		}
	}

	private static synchronized int nextId() {
		return ++sRequestId;
	}
}
