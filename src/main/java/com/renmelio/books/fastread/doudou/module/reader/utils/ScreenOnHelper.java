/*
 * Sets the window's keep-screen-on flag and, unless the minute count is ALWAYS_ON or more, posts a
 * main-looper runnable that clears it after that many minutes. Each screenOn call first removes
 * the pending runnable, restarting the countdown. clear() cancels it, clears the flag and drops
 * the activity, after which screenOn does nothing.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * 阅读时保持亮屏，设置的分钟数过后允许息屏；10000 表示常亮
 */
public class ScreenOnHelper {

    public static final int ALWAYS_ON = 10000;

    private Activity mActivity;
    private int mScreenOnMins;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScreenOffRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    public ScreenOnHelper(Activity activity) {
        mActivity = activity;
        mScreenOnMins = SettingManager.getInstance().getScreenOnParam();
    }

    public void screenOn() {
        if (mActivity == null) {
            return;
        }
        mHandler.removeCallbacks(mScreenOffRunnable);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mScreenOnMins < ALWAYS_ON) {
            // The 1000L makes the product a long; for example, 5 minutes gives 300000 ms, and 0
            // minutes clears the flag almost at once.
            mHandler.postDelayed(mScreenOffRunnable, mScreenOnMins * 60 * 1000L);
        }
    }

    public void setScreenOnMins(int minutes) {
        mScreenOnMins = minutes;
        // A new setting takes effect at once and restarts the countdown.
        screenOn();
    }

    public void clear() {
        mHandler.removeCallbacks(mScreenOffRunnable);
        if (mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity = null;
        }
    }
}
