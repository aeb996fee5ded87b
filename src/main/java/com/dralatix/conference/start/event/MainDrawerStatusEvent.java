/*
 * An event type posted for drawer changes; instances hold no state.
 */
package com.dralatix.conference.start.event;

/**
 * Posted on QPOttoBus when the main drawer closes (true) or opens (false).
 */
public class MainDrawerStatusEvent {

	public MainDrawerStatusEvent(boolean isDrawerClosed) {
	}
}
