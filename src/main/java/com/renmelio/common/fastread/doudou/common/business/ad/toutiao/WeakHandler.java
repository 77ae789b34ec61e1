/*
 * A Handler on the main looper that forwards each message to an IHandler held only weakly, so a
 * pending message does not keep the receiver alive.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，弱引用持有回调方，避免泄漏页面
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the receiver has been collected, messages are dropped silently; the caller must
        // hold its own strong reference.
        IHandler handler = mRef.get();
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
