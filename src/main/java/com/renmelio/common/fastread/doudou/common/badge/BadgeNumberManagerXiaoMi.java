/*
 * Sets a badge count through reflection by reading the extraNotification field declared on the
 * notification's class and calling its setMessageCount(int); any exception, such as a missing or
 * inaccessible member, leaves the notification unchanged.
 */
package com.renmelio.common.fastread.doudou.common.badge;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 小米手机角标：把数字写进通知的 extraNotification，通知发出后显示
 */
public class BadgeNumberManagerXiaoMi {

    public static void setBadgeNumber(Notification notification, int number) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, number);
        } catch (Exception e) {
            // 非 MIUI 系统没有 extraNotification
        }
    }
}
