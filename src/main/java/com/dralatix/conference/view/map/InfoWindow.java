/*
 * Holds only a visibility flag for an element's bubble; nothing here draws it.
 */
package com.dralatix.conference.view.map;

/**
 * The description bubble of a map element; it starts visible.
 */
class InfoWindow {

	private boolean mVisible = true;

	InfoWindow(MapElement element) {
	}

	boolean isVisible() {
		return mVisible;
	}

	void setVisible(boolean visible) {
		mVisible = visible;
	}
}
