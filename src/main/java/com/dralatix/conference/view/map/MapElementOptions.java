/*
 * Each setter returns the same instance so calls can be chained. The fields are package-visible so
 * elements read them directly. Anything never set keeps its default: zero position and size, and a
 * null description, icon and listener.
 */
package com.dralatix.conference.view.map;

import android.graphics.drawable.Drawable;

/**
 * Builder of the values a map element is created with. Sizes are in map coordinates.
 */
public class MapElementOptions {

	double mX;
	double mY;
	String mDescription;
	int mWidth;
	int mHeight;
	Drawable mIcon;
	MapElement.MapOnclickListener mOnClickListener;

	/**
	 * Read only when an element is constructed.
	 */
	public MapElementOptions position(double x, double y) {
		mX = x;
		mY = y;
		return this;
	}

	public MapElementOptions description(String description) {
		mDescription = description;
		return this;
	}

	/**
	 * Height comes first, as QMapView.loadRegion passes it.
	 */
	public MapElementOptions size(int height, int width) {
		mHeight = height;
		mWidth = width;
		return this;
	}

	public MapElementOptions icon(Drawable icon) {
		mIcon = icon;
		return this;
	}

	public MapElementOptions onClickListener(MapElement.MapOnclickListener listener) {
		mOnClickListener = listener;
		return this;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
