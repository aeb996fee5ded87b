/*
 * Returns a new Apache DefaultHttpClient with default settings on every call.
 */
package com.dralatix.webservice;

import org.apache.http.impl.client.DefaultHttpClient;

public class MyDefaultHttpClient {

	public static DefaultHttpClient getMyDefaultHttpClient() {
		return new DefaultHttpClient();
	}
}
