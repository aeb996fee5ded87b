/*
 * Holds one process-wide Otto Bus with default settings.
 */
package com.dralatix.tools.bus;

import com.squareup.otto.Bus;

public class QPOttoBus {
	private static final Bus BUS = new Bus();
	public static Bus getInstance() {
		return BUS;
	}
	private QPOttoBus() {
	}
}
