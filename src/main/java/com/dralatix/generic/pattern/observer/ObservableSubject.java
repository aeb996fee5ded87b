/*
 * Contract for a subject that stores observer Handlers by key and sends them notification
 * messages.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Handler;

public interface ObservableSubject {
	
	public void registerObserver(Object key, Handler handler);
	public void unRegisterObserver(Object key);
	
	public void notifyObservers();
	public void notifyObservers(int message, Object object);

}
