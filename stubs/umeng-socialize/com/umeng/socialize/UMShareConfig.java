// Plain stand-in for Umeng share and login (com.umeng.socialize).
package com.umeng.socialize;

public class UMShareConfig {
    /** The stand-in authorises on every user-info request, so there is nothing to keep. */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
