/*
 * Publish and subscribe contract: register returns a token for unregister, bus posts a payload
 * under a key, and posters can also be registered.
 */
package com.dralatix.tools.bus;

import android.content.Context;

public interface QPNotification<RegisterCallbackListener extends NotificationCallback<ParameterType>, UnregisterCallbackListener, ParameterType> {
	UnregisterCallbackListener register(Context context, RegisterCallbackListener listener, String... notificationCenterKey);
	void unregister(Context context, UnregisterCallbackListener token);
	void bus(Context context, String key, ParameterType object);
	void registerPoster(Object calledClass);
	void unregisterPoster(Object calledClass);
}
