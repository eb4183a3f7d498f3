// Plain stand-in for Umeng share and login (com.umeng.socialize): nothing is sent anywhere; a share
// reports its result to the log (tag "ShareAction").
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private UMImage mImage;
    private SHARE_MEDIA mPlatform;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "shared to " + mPlatform + ": " + mImage);
    }
}
