/*
 * Exception for failed JSON-RPC calls, built either from a reply's error member, whose text
 * becomes the message, or from a message and a cause.
 */
package com.dralatix.quickstart.jsonrpc;

/**
 * Raised for any failed JSON-RPC call: a transport or parse failure, or a reply whose "error"
 * member is not null.
 */
public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param error the "error" member of the reply, of any JSON type
	 */
	public JSONRPCException(Object error) {
		super(error.toString());
	}

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
