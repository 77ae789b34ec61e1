/*
 * Static helpers that run Rx work on the IO scheduler and deliver results on the Android main
 * thread, plus a small immutable pair type for carrying two values together.
 */
package com.renmelio.common.fastread.doudou.common.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.Single;

public class RxUtils {

    public static <T> Single<T> toSimpleSingle(Single<T> upstream) {
        // Subscription work runs on the IO pool, and observeOn moves downstream callbacks to the
        // main thread, so subscribers may touch views.
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

    }

    public static <T> Observable<T> toSimpleSingle(Observable<T> upstream) {

        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T, R> TwoTuple<T, R> twoTuple(T val1, R val2) {
        return new TwoTuple<>(val1, val2);
    }

    public static class TwoTuple<A, B> {
        public final A first;
        public final B second;

        public TwoTuple(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }
}
