/*
 * Shows toasts through ToastCompat, with either a given context or the application context from
 * Xutils, and keeps one cached toast whose text is replaced on each static call, so repeated
 * messages reuse a single toast rather than creating new ones.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmelio.common.fastread.doudou.app.Xutils;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {
    private static Toast sToast = null;

    /**
     * The passed context is ignored; the message is shown with the Xutils context.
     */
    public static void showMessage(Context appContext, String string) {
        showMessage(string);
    }

    public static void showMessage(Context appContext, int string) {
        showMessage(string);
    }

    /**
     * String messages are shown long, while resource-id messages below are shown short.
     */
    public static void showMessage(String message) {
        showMessage(Xutils.getContext(), message, Toast.LENGTH_LONG);
    }

    public static void showMessage(int message) {
        showMessage(Xutils.getContext(), message, Toast.LENGTH_SHORT);
    }

    /**
     * 展示Toast
     *
     * @param appContext 上下文
     * @param message 信息内容
     * @param duration 时长
     */
    public static void showMessage(Context appContext, String message, int duration) {
        ToastCompat.makeText(appContext, message, duration).show();
    }

    /**
     * 展示Toast
     *
     * @param appContext 上下文
     * @param resId 资源id
     * @param duration 时长
     */
    public static void showMessage(Context appContext, int resId, int duration) {
        ToastCompat.makeText(appContext, resId, duration).show();
    }

    public static void showStaticMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Created lazily on the first non-empty message; later calls only change its text before
        // showing it again.
        if (sToast == null) {
            sToast = ToastCompat.makeText(Xutils.getContext(), message, Toast.LENGTH_SHORT);
        }
        if (sToast != null) {
            sToast.setText(message);
            sToast.show();
        }
    }

    /**
     * Cancels the shared toast if one exists; the instance stays cached and is reused by the next
     * showStaticMessage.
     */
    public static void cancelStaticToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }
}
