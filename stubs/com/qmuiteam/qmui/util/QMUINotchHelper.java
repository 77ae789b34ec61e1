// Stand-in for QMUINotchHelper (com.qmuiteam.qmui.util): notch (display cutout) facts, from the platform's
// cutout API (Android 9, API 28, and later), which is what "official support" means; older systems report
// no notch.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public final class QMUINotchHelper {

    private QMUINotchHelper() {
    }

    public static boolean hasNotch(Activity activity) {
        if (activity == null || !isNotchOfficialSupport()) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean isNotchOfficialSupport() {
        return Build.VERSION.SDK_INT >= 28;
    }
}
