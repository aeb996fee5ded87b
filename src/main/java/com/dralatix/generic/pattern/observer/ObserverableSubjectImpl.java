/*
 * Keeps observer Handlers in a map keyed by caller-chosen objects and queues a Message on each one
 * when notified; the shorter notify overloads default to the refresh code and no payload.
 */
package com.dralatix.generic.pattern.observer;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObserverableSubjectImpl implements ObserverMessageKeys {
	
	protected Map<Object, Handler> mapOfActiveFragmentHandlers = new HashMap<Object, Handler>();
	
	public void registerObserver(Object key, Handler handler) {
		// An equal key replaces its earlier Handler, so each key holds one observer.
		mapOfActiveFragmentHandlers.put(key, handler);
	}
	
	public void unRegisterObserver(Object key) {
		mapOfActiveFragmentHandlers.remove(key);
	}
	
	public void removeAllObservers(){
		mapOfActiveFragmentHandlers.clear();
	}
	
	public void notifyObservers(){
		notifyObservers(OBSERVER_HANDLER_REFRESH_MESSAGE, null);
	}
	public void notifyObservers(int message){
		notifyObservers(message, null);
	}

	
	public void notifyObservers(int message, Object obj) {
		Iterator<Handler> iter = mapOfActiveFragmentHandlers.values().iterator();
		while (iter.hasNext()) {
			Handler qHandler = iter.next();
			if (qHandler != null) {
				Message msg = qHandler.obtainMessage();
				msg.what = message;
				
				if(obj != null) {
					msg.obj = obj;
				}
				
				// The message came from this Handler, so it is queued on that Handler's own
				// thread.
				msg.sendToTarget();
			}
		}
		
	}
}
