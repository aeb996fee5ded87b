/*
 * Base of the things drawn on the host view. It copies the position out of the options at
 * construction, leaves hit-testing and drawing to subclasses, and forwards clicks to the listener
 * held in the options.
 */
package com.dralatix.conference.view.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Something placed on the map at a position in map (image) coordinates.
 */
public abstract class MapElement {

	protected BaseLayerView mHost;
	protected MapElementOptions mOptions;
	/**
	 * The position is copied once, so later changes to the options do not move the element.
	 */
	protected double x;
	protected double y;

	public MapElement(BaseLayerView host, MapElementOptions options) {
		mHost = host;
		mOptions = options;
		x = options.mX;
		y = options.mY;
	}

	/**
	 * @return true if the map point lies on this element
	 */
	public abstract boolean checkHit(double x, double y);

	public abstract void draw(Matrix matrix, Canvas canvas);

	public void notifyClick() {
		if (mOptions.mOnClickListener != null) {
			mOptions.mOnClickListener.onClick(this);
		}
	}

	/**
	 * @return the box of the given size centred on the point
	 */
	public Rect getRectAround(double x, double y, int width, int height) {
		// Example: x 100 with width 30 gives left 85 and right 115; the cast drops any fraction.
		int left = (int) (x - width / 2.0);
		int top = (int) (y - height / 2.0);
		return new Rect(left, top, left + width, top + height);
	}

	public interface MapOnclickListener {
		void onClick(MapElement clickedElement);
	}
}
