/*
 * Shared Observer that ignores every event, for requests whose results and errors are not used.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 不关心结果的请求使用
 */
public class NothingObserverUtils {
    /**
     * It holds no state, so one instance serves any number of subscriptions. It drops the
     * Disposable, so a subscription made with it cannot be cancelled through it.
     */
    public static final Observer<Object> nothingObserver = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object o) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };
}
