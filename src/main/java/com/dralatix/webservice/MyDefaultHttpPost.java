/*
 * Returns a new Apache HttpPost for the uri, with no headers or body.
 */
package com.dralatix.webservice;

import org.apache.http.client.methods.HttpPost;

public class MyDefaultHttpPost {

	public static HttpPost getMyDefaultHttpPost(String uri) {
		return new HttpPost(uri);
	}
}
