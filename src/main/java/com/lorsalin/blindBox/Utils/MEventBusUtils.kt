/*
 * Wraps the default EventBus: register and unregister check registration first, so repeated calls
 * do nothing.
 */
package com.lorsalin.blindBox.Utils

import org.greenrobot.eventbus.EventBus

fun register(obj: Any) {
    if (!EventBus.getDefault().isRegistered(obj)) {
        EventBus.getDefault().register(obj)
    }
}

fun unregister(obj: Any) {
    if (EventBus.getDefault().isRegistered(obj)) {
        EventBus.getDefault().unregister(obj)
    }
}

fun sendEvent(obj: Any) {
    EventBus.getDefault().post(obj)
}
