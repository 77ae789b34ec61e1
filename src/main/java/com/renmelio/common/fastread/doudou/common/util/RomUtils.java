/*
 * Compares the device's manufacturer and brand with one fixed name, ignoring case.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.os.Build;

/**
 * 手机系统（ROM）判断
 */
public class RomUtils {

    /**
     * 锤子手机
     */
    public static boolean isSmartisan() {
        return "smartisan".equalsIgnoreCase(Build.MANUFACTURER) || "smartisan".equalsIgnoreCase(Build.BRAND);
    }
}
