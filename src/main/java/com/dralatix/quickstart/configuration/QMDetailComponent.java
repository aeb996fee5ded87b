/*
 * Extends the component model with the extra data of a details entry: its arguments, headers and
 * home-button flag, which QMComponentsXMLParser fills in. It also looks entries up in the table
 * held by QMSnapEvent.COMPONENTS.
 */
package com.dralatix.quickstart.configuration;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A details entry of Components.xml, looked up by name: the screen class, arguments, headers and
 * tabs of a component or details type.
 */
public class QMDetailComponent extends QMComponent {

	/**
	 * These fields are package-private, so the parser in this package writes them directly.
	 */
	Hashtable<String, String> arguments = new Hashtable<String, String>();
	ArrayList<QMHeader> headers = new ArrayList<QMHeader>();
	boolean homeButtonVisible = true;

	/**
	 * Returns null when Components.xml is not loaded, the name is null or has no entry.
	 */
	public static QMDetailComponent getDetailComponentByName(String name) {
		if (name == null || QMSnapEvent.COMPONENTS.componentDetails == null) {
			return null;
		}
		return QMSnapEvent.COMPONENTS.componentDetails.get(name);
	}

	@Override
	public boolean isHomeButtonVisible() {
		return homeButtonVisible;
	}
}
