/*
 * Returns EventBus's default instance, shared by every poster and subscriber.
 */
package com.melvevia.rupayrechargenew.Util;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
