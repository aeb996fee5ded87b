/*
 * Holds either a component or an image name, set by the constructor used; each getter tests
 * mComponent to choose its source.
 */
package com.dralatix.conference.start.adapter;

import com.dralatix.quickstart.configuration.QMComponent;

/**
 * One row of the drawer: a component, or an image from a container config, which has no
 * component.
 */
public class DrawerItem {

	private QMComponent mComponent;
	private String mImageName;

	public DrawerItem(QMComponent component) {
		mComponent = component;
	}

	public DrawerItem(String imageName) {
		mImageName = imageName;
	}

	/**
	 * Null for an image row.
	 */
	public QMComponent getQMComponent() {
		return mComponent;
	}

	public String getImageName() {
		// A component row shows the component's icon; an image row shows its own name.
		return mComponent != null ? mComponent.getIcon() : mImageName;
	}

	public String getTitle() {
		// Image rows have an empty title.
		return mComponent != null ? mComponent.getTitle() : "";
	}
}
