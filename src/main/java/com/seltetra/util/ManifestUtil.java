/*
 * Reads this app's own package data: the version name and code from PackageInfo, and a build
 * channel from the manifest meta-data. The channel checks compare that channel case-insensitively
 * against fixed names. Failed lookups yield "" or 0 rather than throwing.
 */
package com.seltetra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isTestChannel(Context context) {
        // When no channel is set, getChannel returns "", so every channel check is false.
        return "test".equalsIgnoreCase(getChannel(context));
    }

    public static boolean isHuaweiChannel(Context context) {
        return "huawei".equalsIgnoreCase(getChannel(context));
    }

    public static boolean isAZCastChannel(Context context) {
        return "azcast".equalsIgnoreCase(getChannel(context));
    }

    /**
     * The channel the build was made for, from the manifest's meta-data "CHANNEL".
     */
    private static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block or a missing CHANNEL key both yield "".
            return ai.metaData == null ? "" : ai.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Flags 0 asks only for the basic fields, which include versionName and versionCode.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
