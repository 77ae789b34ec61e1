/*
 * Small helpers: the whole minutes between two millisecond timestamps, and formatted resource
 * strings read through the app context.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao;

import android.support.annotation.StringRes;

import com.renmelio.common.fastread.doudou.app.Xutils;

/**
 * 字符串、时间工具
 */
public class StringUtils {

    /**
     * 两个时间戳(毫秒)相差的分钟数
     */
    public static long getDistanceTime(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }
        // Integer division drops partial minutes; for example, 150000 ms apart gives 2, and equal
        // or reversed times give 0.
        return (endTime - startTime) / (60 * 1000);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return Xutils.getContext().getString(resId, formatArgs);
    }
}
