// Plain stand-in for Umeng share and login (com.umeng.socialize). There is no sign-in service here:
// a platform counts as installed when its app's package is on the device (a test installs
// com.tencent.mm through Robolectric's package manager), and getPlatformInfo reports an authorised
// account at once, so that login by WeChat runs on to the app's own server calls. The account's
// openid (also its unionid) is the Java system property umeng.weixin.openid, read at each login,
// by default "weixin-user".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String openid = System.getProperty("umeng.weixin.openid", "weixin-user");
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        data.put("unionid", openid);
        data.put("name", "微信用户");
        data.put("profile_image_url", "");
        listener.onComplete(platform, 2, data);
    }

    public void release() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
