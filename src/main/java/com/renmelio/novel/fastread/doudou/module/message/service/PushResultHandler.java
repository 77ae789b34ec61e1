package com.renmelio.novel.fastread.doudou.module.message.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.utils.PushUtils;

import cn.jpush.android.api.JPushMessage;

/**
 * Results of the alias and tag operations started by PushUtils.setAliasTags. A failed operation
 * is retried once a minute, at most three times.
 */
public class PushResultHandler {
    private static final String TAG = "JPush";
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY = 60 * 1000L;

    private static volatile PushResultHandler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int retryCount;

    private PushResultHandler() {
    }

    public static PushResultHandler getInstance() {
        if (instance == null) {
            synchronized (PushResultHandler.class) {
                if (instance == null) {
                    instance = new PushResultHandler();
                }
            }
        }
        return instance;
    }

    public void handleTagResult(Context context, JPushMessage message) {
        Log.d(TAG, "tags " + message.getTags() + " sequence " + message.getSequence() + " code " + message.getErrorCode());
        handleResult(context, message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        Log.d(TAG, "check tags " + message.getTags() + " code " + message.getErrorCode());
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        Log.d(TAG, "alias " + message.getAlias() + " sequence " + message.getSequence() + " code " + message.getErrorCode());
        handleResult(context, message);
    }

    private void handleResult(Context context, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            retryCount = 0;
            return;
        }
        if (retryCount >= MAX_RETRY) {
            return;
        }
        retryCount++;
        final Context appContext = context.getApplicationContext();
        handler.postDelayed(() -> PushUtils.setAliasTags(appContext), RETRY_DELAY);
    }
}
