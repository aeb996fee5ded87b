/*
 * Otto subscriber contract that receives one payload of the given type.
 */
package com.dralatix.tools.bus;

import com.squareup.otto.Subscribe;

public interface NotificationCallback<ParameterType> {
    @Subscribe
    void callback(ParameterType result);
}
