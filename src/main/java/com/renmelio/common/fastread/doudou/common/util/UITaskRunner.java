/*
 * Lazily provides one Handler bound to the main looper, so Runnables posted to it run on the UI
 * thread.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * ui线程工具类
 */
public class UITaskRunner {
    private Handler mHandler;

    private UITaskRunner() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取 主线程的 handler对象
     */
    public static Handler getHandler() {
        return SingletonHolder.sRunner.mHandler;
    }

    /**
     * The holder defers creating the runner until getHandler first runs, and class initialization
     * creates it only once.
     */
    private static class SingletonHolder {
        static UITaskRunner sRunner = new UITaskRunner();
    }
}
