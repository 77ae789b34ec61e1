/*
 * Thin wrappers over ARouter navigation. Each builds the path, attaches a Bundle when there are
 * extras, and navigates, with or without a request code. Map parameters go through toBundle, which
 * checks each value's type in a fixed order. The single key/value overloads put one extra
 * directly.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens a routed page. Parameters become intent extras of their own type (String, int, long,
 * boolean, Parcelable, Serializable); other values are passed as their string.
 */
public class ARouterUtils {

    public static void toActivity(String path) {
        ARouter.getInstance().build(path).navigation();
    }

    public static void toActivity(String path, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        ARouter.getInstance().build(path).with(bundle).navigation();
    }

    public static void toActivity(String path, String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        ARouter.getInstance().build(path).with(bundle).navigation();
    }

    public static void toActivity(String path, Map<String, ?> params) {
        ARouter.getInstance().build(path).with(toBundle(params)).navigation();
    }

    /**
     * The result comes back to this activity's onActivityResult with the same requestCode.
     */
    public static void toActivityForResult(Activity activity, String path, int requestCode) {
        ARouter.getInstance().build(path).navigation(activity, requestCode);
    }

    public static void toActivityForResult(Activity activity, String path, Map<String, ?> params, int requestCode) {
        ARouter.getInstance().build(path).with(toBundle(params)).navigation(activity, requestCode);
    }

    /**
     * A null map gives an empty Bundle, so the target gets no extras.
     */
    private static Bundle toBundle(Map<String, ?> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Entries with a null key or a null value are skipped.
            if (key == null || value == null) {
                continue;
            }
            // The order matters. Integer, Long and Boolean are Serializable but are caught here
            // first as primitive extras. A value that is both Parcelable and Serializable is
            // stored as Parcelable.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                // Only values that are neither Parcelable nor Serializable get here; they are
                // stored as their String.valueOf text.
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
