/*
 * Keeps an ordered list of elements of one type, which the host view draws with its image matrix
 * and hit-tests with map coordinates. Drawing obeys the visibility flag, but hit-testing ignores
 * it. A tap gathers every element under the point, not only the topmost, then notifies each
 * element and finally the listener with the whole list.
 */
package com.dralatix.conference.view.map;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * A group of map elements that are drawn, hidden and hit-tested together.
 */
public class Layer<T extends MapElement> {

	/**
	 * Insertion order is both the drawing order, so later elements paint over earlier ones, and
	 * the order of the hit list.
	 */
	private ArrayList<T> mElements = new ArrayList<T>();
	private boolean mVisible = true;
	private OnElementsSelectedListener mOnElementsSelectedListener;

	public void addMapElement(T element) {
		mElements.add(element);
	}

	public void clear() {
		mElements.clear();
	}

	/**
	 * A hidden layer is not drawn, but its elements still answer taps.
	 */
	public void setLayerVisible(boolean visible) {
		mVisible = visible;
	}

	/**
	 * @return the first element whose description equals the key, ignoring case, or null
	 */
	public MapElement searchElement(String key) {
		for (T element : mElements) {
			// A null key never matches, and elements without a description are skipped.
			if (element.mOptions.mDescription != null && element.mOptions.mDescription.equalsIgnoreCase(key)) {
				return element;
			}
		}
		return null;
	}

	public void setOnElementsSelectedListener(OnElementsSelectedListener listener) {
		mOnElementsSelectedListener = listener;
	}

	void draw(Matrix matrix, Canvas canvas) {
		if (mVisible) {
			for (T element : mElements) {
				element.draw(matrix, canvas);
			}
		}
	}

	/**
	 * Notifies every element under the map point, then the listener with all of them.
	 * @return true if at least one element was hit
	 */
	boolean onTap(double x, double y) {
		// Example: two overlapping markers under the tap both land in this list and both get a
		// click.
		ArrayList<MapElement> hitElements = new ArrayList<MapElement>();
		for (T element : mElements) {
			if (element.checkHit(x, y)) {
				hitElements.add(element);
			}
		}
		// Click listeners may change this layer, so they run after the search.
		for (MapElement element : hitElements) {
			element.notifyClick();
		}
		// The listener is never called with an empty list.
		if (!hitElements.isEmpty() && mOnElementsSelectedListener != null) {
			mOnElementsSelectedListener.onElementsSelected(hitElements);
		}
		return !hitElements.isEmpty();
	}

	public interface OnElementsSelectedListener {
		void onElementsSelected(ArrayList<MapElement> elements);
	}
}
