/*
 * Uncaught-exception handler that writes each crash to a log file under files/crash and then
 * passes it to the handler that was default before init. init stores the application context and
 * installs this handler, and must run before any crash can be logged. The log holds the time, app
 * version name and code, device, thread name and stack trace.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception with the app version and device to files/crash/ and then hands
 * it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler sInstance = new CrashHandler();
    /**
     * Application context, so no activity is kept alive after init.
     */
    private Context mContext;
    /**
     * Called after the log is written, so the earlier crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Without this check a second init would store this handler as its own predecessor, and
        // uncaughtException would call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving comes first. If init never ran, mContext is null and the resulting exception is
        // caught and logged inside saveCrashInfo.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name only goes down to the second. Two crashes in the same second share a
            // name, and FileWriter without append replaces the earlier log.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("time: " + time);
            writer.println("version: " + Utils.getVersionName(mContext) + " (" + Utils.getVersionCode(mContext) + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            // printStackTrace also writes the chain of causes.
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "could not save the crash log", e);
        } finally {
            // Closing flushes the PrintWriter's buffer; without it the log might never reach the
            // file.
            if (writer != null) {
                writer.close();
            }
        }
    }
}
