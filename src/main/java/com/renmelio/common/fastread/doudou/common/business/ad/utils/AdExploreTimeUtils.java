/*
 * Keeps exposure counts in a private SharedPreferences file, one int per slot and ad type pair.
 * Reads and writes build the same key through getKey.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.common.fastread.doudou.app.Xutils;

/**
 * 本地记录每个广告位、每个广告类型的曝光次数
 */
public class AdExploreTimeUtils {
    private static final String SP_NAME = "ad_exposure_time";

    private static SharedPreferences getSp() {
        return Xutils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * For example, position "home" and type "tt" give the key "home_tt".
     */
    private static String getKey(String position, String type) {
        return position + "_" + type;
    }

    public static int getAdExposureTime(String position, String type) {
        // A pair that was never saved reads as 0.
        return getSp().getInt(getKey(position, type), 0);
    }

    public static void saveAdExposureTime(String position, String type, int times) {
        // apply writes to disk asynchronously, but the next read in memory already sees the new
        // value.
        getSp().edit().putInt(getKey(position, type), times).apply();
    }
}
