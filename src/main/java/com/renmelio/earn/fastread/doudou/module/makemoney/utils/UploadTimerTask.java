/*
 * Timer task for TimerManager: each tick hands upload() to the shared thread pool, so the upload
 * work runs off the Timer thread.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.utils;

import com.renmelio.common.fastread.doudou.common.util.ThreadPoolUtil;

import java.util.TimerTask;

 class UploadTimerTask extends TimerTask {

     final TimerManager timerManager;
    UploadTimerTask(TimerManager timerManager) {
        this.timerManager = timerManager;
    }

    @Override
    public void run() {
        ThreadPoolUtil.getInstance().addTask(() -> timerManager.upload());
    }
}
