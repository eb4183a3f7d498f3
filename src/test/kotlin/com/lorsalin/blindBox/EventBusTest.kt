/*
 * Checks the app's register, sendEvent and unregister helpers against EventBus: a FragmentEvent
 * posted while the listener is registered reaches it exactly once on the main thread, even after
 * two register calls, and after unregistering, done twice, later events no longer arrive.
 */
package com.lorsalin.blindBox

import android.os.Looper
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Utils.register
import com.lorsalin.blindBox.Utils.sendEvent
import com.lorsalin.blindBox.Utils.unregister
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusTest : AppTest() {
    class TabListener {
        val tabs = mutableListOf<Int>()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: FragmentEvent) {
            tabs += event.message
        }
    }

    @Test
    fun fragmentEventReachesRegisteredSubscriberOnlyWhileRegistered() {
        val listener = TabListener()
        register(listener)
        register(listener) // a second register is harmless
        sendEvent(FragmentEvent(2))
        // MAIN-mode delivery passes through the main looper, so the looper is drained before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2), listener.tabs)

        unregister(listener)
        unregister(listener)
        sendEvent(FragmentEvent(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2), listener.tabs)
    }
}
