/*
 * Integer codes placed in a Message's what field so observer Handlers can tell notifications
 * apart.
 */
package com.dralatix.generic.pattern.observer;

public interface ObserverMessageKeys {
	
	public static final int OBSERVER_HANDLER_REFRESH_MESSAGE = 2;
	public static final int OBSERVER_HANDLER_ON_ACTIVITY_RESULT_SUCCESS = 3;
	public static final int OBSERVER_HANDLER_MYSCHEDULE_AND_MEETINGS_REFRESH_MESSAGE = 4;

}
