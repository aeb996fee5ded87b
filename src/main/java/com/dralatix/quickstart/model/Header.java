/*
 * Holds a group header's title, which is an empty string until setTitle is called.
 */
package com.dralatix.quickstart.model;

/**
 * A list element that starts a group of rows, such as the meetings of one date.
 */
public class Header {

	private String mTitle = "";

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}
}
