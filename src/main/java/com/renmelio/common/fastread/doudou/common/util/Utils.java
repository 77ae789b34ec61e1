/*
 * Static helpers shared across the app, with no fields, so each method can be called on its own in
 * any order. They fall into groups: process and package lookups, building URL queries, showing and
 * hiding the soft keyboard, formatting strings and times, clean-up of RxJava disposables and
 * Retrofit calls, cache directories and Base64 images, and workarounds that reach platform
 * internals by reflection and swallow any reflection failure. Many of them answer null or missing
 * input with a default such as an empty string, 0, false or null instead of throwing.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;

/**
 * Small helpers shared by every module.
 */
public class Utils {

    /**
     * A null collection counts as empty, so callers need no separate null check.
     */
    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True in the app's main process (whose name is the package name). When the process name
     * cannot be found it counts as the main process.
     */
    public static boolean isCurApp(Context context) {
        String processName = getProcessName(context, android.os.Process.myPid());
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, context.getPackageName());
    }

    /**
     * Tries the ActivityManager list of running processes first and returns the name whose pid
     * matches. If that gives nothing, it reads /proc/<pid>/cmdline. The result is null only when
     * both lookups fail.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // getRunningAppProcesses can return null, hence the check before the loop.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        BufferedReader reader = null;
        try {
            // Fallback for when the process list holds no entry for this pid: the kernel's cmdline
            // file starts with the process name.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String name = reader.readLine();
            // cmdline has no newline, so readLine returns the whole content, and trim drops
            // trailing characters at or below a space, which include NUL padding.
            return name == null ? null : name.trim();
        } catch (Exception e) {
            return null;
        } finally {
            // The reader is closed on every path, including the early return and the exception
            // path; a failure while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns an empty string rather than null when the package info or its versionName is
     * missing.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Flags 0 ask for only the basic fields; an unknown package gives null, which both callers
     * turn into a default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Adds the parameters to the url as a query string (URL-encoded), after any query it already
     * has. Null values are skipped.
     */
    public static String linkUrl(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        // The builder starts from the url unchanged, and pairs are appended in the map's iteration
        // order.
        StringBuilder sb = new StringBuilder(url);
        // Example: "a?x=1" with {b:"c d"} already has a query, its last character is '1', so '&'
        // is added and the result is "a?x=1&b=c%20d". "a" with {k:v, m:n} becomes "a?k=v&m=n".
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs with a null key are skipped as well as those with a null value.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * On a device with a notch, stores the notch height (the status bar height) for the pages
     * that lay out around it.
     */
    public static void chechNotch(Activity activity) {
        try {
            // Nothing is written on a device without a notch, so any height stored earlier stays
            // as it was.
            if (QMUINotchHelper.hasNotch(activity)) {
                MMKVDefaultManager.getInstance().setNotchHeight(DisplayUtils.getStatusBarHeight(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the main screen when it is not in the task, so leaving a page opened from a push or
     * a link lands on the app instead of the launcher.
     */
    public static void jumpToHomeIfNeed() {
        // The check goes by the page tag; the route opened is "/home/page".
        if (!ActivityMgr.getInstance().existPageByTag("home_page")) {
            ARouterUtils.toActivity("/home/page");
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token for
        // hideSoftInputFromWindow.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(final View view, int delayMillis) {
        if (view == null) {
            return;
        }
        // The work runs after delayMillis on the view's message queue. The view takes focus first
        // because the input method only shows for the focused view.
        view.postDelayed(() -> {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    /**
     * 13812345678 -> 138****5678. Shorter strings are returned as they are.
     */
    public static String securityShowPhone(String phone) {
        // Null gives "" and anything under 11 characters comes back unmasked.
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        // Keeps the first 3 characters and everything from index 7 on. "13812345678" becomes "138"
        // + "****" + "5678", and longer strings keep all of their tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void dispose(List<Disposable> disposables) {
        if (disposables == null) {
            return;
        }
        // Null entries and already disposed ones are skipped.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        // The list is emptied so it can be refilled, so it must be modifiable; clear on an
        // unmodifiable list throws UnsupportedOperationException.
        disposables.clear();
    }

    public static void cancelCall(List<? extends Call> calls) {
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            // Calls already cancelled are skipped; afterwards the list is cleared just as dispose
            // does.
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        calls.clear();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        File dir = null;
        // External cache is used only while external storage is mounted; the app's internal cache
        // directory is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File file = new File(dir, uniqueName);
        // The subdirectory is created on first use; the File is returned either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The time stamp is in seconds (10 digits) or milliseconds.
     */
    public static String timeStampToDate(String timeStamp, String pattern) {
        // Empty, null or non-digit input gives "" before any parsing. A digit string too large for
        // a long still makes parseLong throw NumberFormatException.
        if (!isNumeric(timeStamp)) {
            return "";
        }
        long time = Long.parseLong(timeStamp);
        // Up to 10 digits is taken as seconds. "1600000000" becomes 1600000000000 ms, while a
        // 13-digit value is used as it is.
        if (timeStamp.length() <= 10) {
            time = time * 1000;
        }
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. It
        // uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        // Strips a data-URI header. "data:image/png;base64,iVBO..." keeps only the part after the
        // first comma.
        if (base64.startsWith("data:") && comma >= 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            // Malformed Base64 throws IllegalArgumentException and yields null. Bytes that are not
            // an image make decodeByteArray return null as well.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isNumeric(String str) {
        // An empty string fails here, so callers may parse a value that passes. Only digit
        // characters are accepted, so no sign or decimal point.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /**
     * Both times are server time stamps in seconds.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        // Seconds are turned into milliseconds. Both dates are compared in the device's default
        // time zone, so two stamps an hour apart around local midnight count as different days.
        c1.setTimeInMillis(time1 * 1000);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2 * 1000);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Stops the finalizer watchdog, which kills the app with a TimeoutException when a finalizer
     * runs long on some devices.
     */
    public static void finalizeTimedOut() {
        try {
            // Looks up the watchdog's singleton by reflection and calls stop(), declared on its
            // superclass. Every step throws if the runtime lacks that member.
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object watchdog = instance.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(watchdog);
        } catch (Throwable e) {
            // Not available on this runtime; nothing to stop.
        }
    }

    /**
     * Some vivo devices throw a TimeoutException from the finalizer daemon; that one is dropped and
     * every other uncaught exception goes on to the previous handler.
     */
    public static void initVivoV3MaxCrashHander() {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        // The handler in place is captured before it is replaced, so that every other exception
        // can still reach it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // A crash is dropped only when both the thread name and the exception type match.
            if ("FinalizerWatchdogDaemon".equals(t.getName()) && e instanceof TimeoutException) {
                return;
            }
            // When there was no earlier handler, the exception is swallowed here as well.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        });
    }

    /**
     * Clears the views of this activity that the InputMethodManager still holds.
     */
    public static void fixInputMethodManagerLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The three fields of InputMethodManager that can keep a reference to a view; each one is
        // tried on its own, so one missing field does not stop the others.
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // A field is nulled only when it holds a view of this activity; views from another
                // activity are left in place.
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // The field does not exist on this version.
            }
        }
    }

    /**
     * Huawei's HwChangeButtonWindowCtrl keeps every window in a static map; the map is cleared.
     */
    public static void fixHwChangeWindowCtrlLeak() {
        try {
            // Clears the static map through reflection; on a build without this class,
            // Class.forName throws and nothing happens.
            Class<?> clazz = Class.forName("android.view.HwChangeButtonWindowCtrl");
            Field field = clazz.getDeclaredField("mInstanceMap");
            field.setAccessible(true);
            Object map = field.get(null);
            if (map instanceof Map) {
                ((Map<?, ?>) map).clear();
            }
        } catch (Throwable ignored) {
            // Not a Huawei build.
        }
    }

    /**
     * x and y are screen coordinates.
     */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // Screen coordinates of the view's top-left corner, to match the screen-based x and y.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Bounds are inclusive and use measured size. A view at (100,200) that is 50 wide and 40
        // tall accepts x 100..150 and y 200..240.
        return x >= left && x <= left + view.getMeasuredWidth()
                && y >= top && y <= top + view.getMeasuredHeight();
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static int getRecyclerScrollDistance(RecyclerView recyclerView) {
        // Null gives 0; otherwise it is the vertical scroll offset the RecyclerView computes from
        // its layout manager.
        return recyclerView == null ? 0 : recyclerView.computeVerticalScrollOffset();
    }
}
