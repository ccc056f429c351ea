package com.dy.android.cocos2d.platforms.android;

import android.os.Build;

/**
 * Device checks.
 */
public class CCDeviceConfig {
    private static Boolean isXperiaPlay_ = null;

    /** True on the Sony Ericsson Xperia Play (models R800*, SO-01D; device "zeus*"). */
    public static boolean is_SonyEricsson_XPeriaPlay() {
        if (isXperiaPlay_ == null) {
            isXperiaPlay_ = Build.MODEL.startsWith("R800") || "SO-01D".equals(Build.MODEL)
                    || Build.DEVICE.startsWith("zeus");
        }
        return isXperiaPlay_;
    }
}
