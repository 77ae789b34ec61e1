/*
 * Sends the launcher badge broadcast naming the app's launch activity, using an application
 * context so that no activity is held.
 */
package com.renmelio.common.fastread.doudou.common.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（非小米手机）：发送通用的角标广播
 */
public class BadgeNumberManager {
    private final Context mContext;

    private BadgeNumberManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int number) {
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
        // With no launch intent or component the app has no launcher entry to badge, so nothing is
        // sent.
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are clamped, so -3 goes out as 0.
        intent.putExtra("badge_count", Math.max(number, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        mContext.sendBroadcast(intent);
    }
}
