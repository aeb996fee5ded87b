/*
 * Wraps a JSON object as an HTTP request body: the object's text is encoded with the given charset
 * and labelled application/json.
 */
package com.dralatix.quickstart.jsonrpc;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Request body holding the JSON text of a request, sent as application/json.
 */
public class JSONEntity extends StringEntity {

	public JSONEntity(JSONObject json, String charset) throws UnsupportedEncodingException {
		super(json.toString(), charset);
		setContentType("application/json");
	}
}
