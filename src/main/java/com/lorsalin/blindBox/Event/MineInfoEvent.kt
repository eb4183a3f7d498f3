/*
 * Event carrying a nickname and avatar; the constructor takes avatar first.
 */
package com.lorsalin.blindBox.Event

class MineInfoEvent {

    var nickName: String
    var avatar: String

    constructor(avatar: String, nickName: String) {
        this.avatar = avatar
        this.nickName = nickName
    }
}
