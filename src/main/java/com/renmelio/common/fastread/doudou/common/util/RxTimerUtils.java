/*
 * Keeps at most one repeating timer in the static sDisposable: interval cancels the old timer
 * before it starts a new one, and cancel disposes the timer and clears the field.
 */
package com.renmelio.common.fastread.doudou.common.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 主线程上的循环定时器，同一时间只有一个
 */
public class RxTimerUtils {

    private static Disposable sDisposable;

    public interface IRxNext {
        void doNext(long number);
    }

    /**
     * 每隔 milliseconds 毫秒在主线程回调一次
     */
    public static void interval(long milliseconds, IRxNext next) {
        cancel();
        // The first tick comes after one full period, with values counting up from 0, and each
        // tick is delivered on the main thread.
        sDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::doNext);
    }

    public static void cancel() {
        if (sDisposable != null && !sDisposable.isDisposed()) {
            sDisposable.dispose();
        }
        sDisposable = null;
    }
}
