/*
 * Event carrying a tab index, which FragmentCusActivity.onMessageEvent passes to selectTab.
 */
package com.lorsalin.blindBox.Event

class FragmentEvent {

    var message:Int = 0

    constructor(message: Int) {
        this.message = message
    }
}
