/*
 * Implements the notification contract on Otto buses kept in a singleton map keyed by tag. The
 * constructor creates the default "AnyThread" bus with ThreadEnforcer.ANY, so it accepts calls
 * from any thread. Every register, unregister, bus and poster call goes to the default bus, and
 * all context and key arguments are ignored. Delivery therefore depends only on Otto matching
 * posted objects to @Subscribe methods. The listener object itself serves as the unregister token.
 * addBus and getBus manage other tagged buses that the remaining methods do not touch.
 */
package com.dralatix.tools.bus;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;
import java.util.Map;

public class QPOttoNotification<T> implements QPNotification<NotificationCallback<T>, NotificationCallback<T>, T>{
	private static QPOttoNotification singleton;
	private static String DEFAULT_TAG = "AnyThread";
	private Map<String,Bus> mBuses;
	
    private QPOttoNotification() {
    	mBuses = new HashMap<String, Bus>();
    	mBuses.put(DEFAULT_TAG, new Bus(ThreadEnforcer.ANY, DEFAULT_TAG));
    }
    
    public static <T> QPOttoNotification<T> getInstance() {
    	if(singleton == null){
    		singleton = new QPOttoNotification<T>();
    	}
        return singleton;
    }
    
    /**
     * Replaces any bus already stored under the same tag and returns the new one.
     */
    public Bus addBus(final String tag){
    	mBuses.put(tag, new Bus(ThreadEnforcer.ANY, tag));
    	return mBuses.get(tag);
    }

    /**
     * Returns null for a tag that was never added.
     */
    public Bus getBus(final String tag){
    	return mBuses.get(tag);
    }

    public Bus getDefaultBus() {
		return mBuses.get(DEFAULT_TAG);
	}

	public NotificationCallback<T> register(final Context context, final NotificationCallback<T> listener, String... notificationCenterKey) {
		// The context and keys are dropped here; only the listener reaches the default bus.
		register(listener, notificationCenterKey);
		return listener;
	}

	public NotificationCallback<T> register(final NotificationCallback<T> listener, String... notificationCenterKey) {
		register(listener);
		return listener;
	}

	public NotificationCallback<T> register(final NotificationCallback<T> listener) {
		getDefaultBus().register(listener);
		return listener;
	}

	@Override
	public void unregister(Context context, NotificationCallback<T> listener) {
		unregister(listener);
	}

	public void unregister(NotificationCallback<T> listener) {
		getDefaultBus().unregister(listener);
	}

	public void bus(Context context, String key, T object) {
		// The key is ignored; Otto picks receivers from the posted object's type.
		getDefaultBus().post(object);
	}
	
	@Override
	public void registerPoster(Object calledClass) {
		// Registers the caller with the default bus so that its annotated methods take part in it.
		getDefaultBus().register(calledClass);
	}

	@Override
	public void unregisterPoster(Object calledClass) {
		getDefaultBus().unregister(calledClass);
	}

}
