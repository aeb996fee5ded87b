/*
 * Immutable holder for the text a scanner returned, built by IntentIntegrator.
 */
package com.dralatix.qrcode;

/**
 * What a barcode scanner app returned for one scan.
 */
public class IntentResult {

	private final String mContents;

	IntentResult(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}
