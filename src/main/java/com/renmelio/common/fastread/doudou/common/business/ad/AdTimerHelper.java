/*
 * Drives the callback with a single Runnable that reposts itself on UITaskRunner's handler while
 * mStarted is true.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import com.renmelio.common.fastread.doudou.common.util.UITaskRunner;

/**
 * 定时刷新广告：startTimer 后立即回调一次，之后每 REFRESH_INTERVAL 毫秒在主线程回调
 */
public class AdTimerHelper {
    public static final long REFRESH_INTERVAL = 30 * 1000;

    private final Runnable mCallback;
    private boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Covers a callback that itself calls stopTimer: the repost below still happens, but
            // that next tick then ends here.
            if (!mStarted) {
                return;
            }
            mCallback.run();
            UITaskRunner.getHandler().postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public AdTimerHelper(Runnable callback) {
        mCallback = callback;
    }

    public void startTimer() {
        // Stopping first keeps a second startTimer call from leaving two ticks queued.
        stopTimer();
        mStarted = true;
        UITaskRunner.getHandler().post(mTick);
    }

    public void stopTimer() {
        mStarted = false;
        UITaskRunner.getHandler().removeCallbacks(mTick);
    }
}
