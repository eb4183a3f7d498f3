// Plain stand-in for the QQ SDK (com.tencent.tauth): it only keeps the user's permission flag.
package com.tencent.tauth;

public class Tencent {
    private static volatile boolean sPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }
}
