/*
 * Static helpers that read display metrics, convert between dp and pixels, change the visibility,
 * click listeners, text colors, backgrounds and animations of many views at once, and set status
 * bar translucency and screen brightness. The varargs helpers do nothing for a null array and skip
 * null entries. Every click overload funnels into one null-checking setter. Brightness goes either
 * to the system setting or to the current window's attributes, and the window value wins for that
 * window while it is set.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Screen sizes, unit conversion, visibility and click helpers.
 */
public class DisplayUtils {

    /**
     * Looks up the framework's own status bar dimension by name. getIdentifier gives 0 when no
     * such resource exists, and then 25dp is converted instead, e.g. 50 pixels at density 2.0.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dip2px(context, 25);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds positive input to the nearest pixel: 25dp at density
     * 2.75 is 68.75, plus 0.5 gives 69.25, cast to 69. For negative input the cast truncates
     * toward zero, so -1dp at density 2 gives -1.5, cast to -1.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 100px at density 3.0 is 33.33, plus 0.5, cast to
     * 33.
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    /**
     * Shared by gone, visible and invisible.
     */
    private static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * A null view counts as not visible; INVISIBLE makes both isVisible and isGone return false.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isGone(View view) {
        return view != null && view.getVisibility() == View.GONE;
    }

    /**
     * The listener is passed on as is, so a null listener clears the click listener of each view.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            setListener(listener, view);
        }
    }

    /**
     * The one null check for all click overloads: findViewById yields null for an id that is not
     * in the hierarchy, so such ids end up skipped here.
     */
    private static void setListener(View.OnClickListener listener, View view) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Sets the listener on the views with these ids inside root; ids not found are skipped.
     */
    public static void setOnClickListener(View.OnClickListener listener, View root, int... ids) {
        if (root == null || ids == null) {
            return;
        }
        for (int id : ids) {
            setListener(listener, root.findViewById(id));
        }
    }

    /**
     * Same as the View overload, but each id is searched in the activity's window.
     */
    public static void setOnClickListener(View.OnClickListener listener, Activity root, int... ids) {
        if (root == null || ids == null) {
            return;
        }
        for (int id : ids) {
            setListener(listener, root.findViewById(id));
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, Dialog root, int... ids) {
        if (root == null || ids == null) {
            return;
        }
        for (int id : ids) {
            setListener(listener, root.findViewById(id));
        }
    }

    /**
     * Content is laid out under a transparent status bar.
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Order matters: the system mode is switched first, and then the window override is cleared.
     * Otherwise a window value set by setScreenBrightness would keep the screen at that level
     * while this window is shown.
     */
    public static void startAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // -1 lets the window follow the system brightness again.
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * Only the system mode changes; any window brightness set earlier stays in force.
     */
    public static void stopAutoBrightness(Activity activity) {
        setBrightnessMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * mode is one of the SCREEN_BRIGHTNESS_MODE constants. A failed write is dropped, so callers
     * get no sign that the mode stayed as it was.
     */
    private static void setBrightnessMode(Activity activity, int mode) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            // Writing system settings needs a permission the app may not hold.
        }
    }

    /**
     * System brightness 0..255.
     */
    public static int getSystemBrightness(Activity activity) {
        // Reads the system-wide setting, not this window's override.
        return getScreenBrightness(activity);
    }

    public static int getScreenBrightness(Context context) {
        ContentResolver resolver = context.getContentResolver();
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // When the setting is absent, 125 is returned, close to the middle of 0..255.
            return 125;
        }
    }

    /**
     * Brightness 0..100 (the reader's brightness bar) for this window only.
     */
    public static void setScreenBrightness(int brightness, Activity activity) {
        // Clamps to 1..100 before dividing, so the window gets 0.01..1.0: 0 becomes 1 and then
        // 0.01, 150 becomes 100 and then 1.0, and 40 gives 0.4. The system setting is not touched.
        setWindowBrightness(activity, Math.max(1, Math.min(100, brightness)) / 100f);
    }

    /**
     * value is a 0..1 level or BRIGHTNESS_OVERRIDE_NONE. The attributes must be written back with
     * setAttributes, because changing the fetched object alone does not update the window.
     */
    private static void setWindowBrightness(Activity activity, float value) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value;
        window.setAttributes(lp);
    }

    public static void setTextViewsColor(int colorResId, TextView... views) {
        if (views == null) {
            return;
        }
        for (TextView view : views) {
            if (view != null) {
                // The color is resolved through each view's own resources, so colorResId must be a
                // color resource id, not a color value.
                view.setTextColor(view.getResources().getColor(colorResId));
            }
        }
    }

    public static void clearAnimation(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.clearAnimation();
            }
        }
    }

    public static void setBackgroundRes(int resId, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setBackgroundResource(resId);
            }
        }
    }
}
