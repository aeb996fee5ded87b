/*
 * Reuses the superclass drawer list but builds its rows from the home screen container at one
 * position. newInstance stores the position type by enum name in the arguments, and getDrawerItems
 * turns it back with valueOf. The fragment must therefore be created through newInstance. The
 * middle rows come either from the container's own component or from the superclass list of all
 * visible components.
 */
package com.dralatix.conference.start;

import android.os.Bundle;

import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;

import java.util.ArrayList;
import java.util.Map;

/**
 * A drawer configured as a home screen container: its top config, then the visible components
 * (componentsListing) or its own component (component), then its bottom config. A config is an
 * image, or a component by id.
 */
public class MainEventDrawerContainerFragment extends MainEventComponentListingFragment {

	/**
	 * Holds the enum constant's name, stored in the Bundle as a String.
	 */
	private static final String ARG_POSITION_TYPE = "positionType";

	public static MainEventDrawerContainerFragment newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE positionType) {
		MainEventDrawerContainerFragment frag = new MainEventDrawerContainerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION_TYPE, positionType.name());
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected ArrayList<DrawerItem> getDrawerItems() {
		// Without newInstance, getArguments is null. valueOf throws for a name that matches no
		// constant.
		QMHomeScreenContainer container = QMHomeScreenContainer.getHomeScreenContainersByPositionType(
				QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(getArguments().getString(ARG_POSITION_TYPE)));
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		// No container at this position gives an empty drawer.
		if (container != null) {
			addConfigItem(items, container.getTopConfig());
			// Every container type other than component lists all visible components.
			if (container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)) {
				// A component container without a component shows only its top and bottom configs.
				if (container.getQMComponent() != null) {
					items.add(new DrawerItem(container.getQMComponent()));
				}
			} else {
				items.addAll(super.getDrawerItems());
			}
			addConfigItem(items, container.getBottomConfig());
		}
		return items;
	}

	private void addConfigItem(ArrayList<DrawerItem> items, Map<String, String> config) {
		// A null config adds no row.
		if (config != null) {
			String ref = QMHomeScreenContainer.getConfigRefValue(config);
			if (QMHomeScreenContainer.isConfigForImage(config)) {
				items.add(new DrawerItem(ref));
			} else if (QMHomeScreenContainer.isConfigForComponent(config) && QMComponent.getComponentById(ref) != null) {
				items.add(new DrawerItem(QMComponent.getComponentById(ref)));
			}
		}
	}
}
