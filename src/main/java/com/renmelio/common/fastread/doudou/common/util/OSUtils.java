/*
 * Detects vendor builds by reading system properties through reflection, and checks the app-op for
 * reading phone state. A property that is missing, empty or unreadable counts as not that vendor.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs, from its system properties.
 */
public class OSUtils {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * MIUI grants "read phone state" through its own permission switch; true when that switch
     * allows the app.
     */
    public static boolean isMIUReadPhoneStateAuthorized(Context context) {
        // Before API 23 the app-op is not consulted and the result is always true; a missing
        // AppOpsManager also gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return true;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_READ_PHONE_STATE,
                android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; the ignored, errored and default modes all give false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection; any failure yields null.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
