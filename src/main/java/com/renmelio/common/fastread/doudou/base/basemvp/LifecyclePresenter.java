/*
 * Presenter base that keeps an attached loading view and offers a transformer that runs upstream
 * work on the io scheduler and delivers results on the Android main thread.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

import io.reactivex.ObservableTransformer;

public class LifecyclePresenter<V extends LoadingView> {


    protected V mMvpView;
    public io.reactivex.subjects.Subject<Integer> lifeCyclerSubject;


    public LifecyclePresenter(io.reactivex.subjects.Subject<Integer> subject) {
        lifeCyclerSubject = subject;
    }

    public void detachView() {
        mMvpView = null;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }


    public LoadingView getMvpView() {
        return mMvpView;
    }

    public void attachView(V view) {
        mMvpView = view;
    }


    public <T> ObservableTransformer<T, T> asyncRequest() {
        // Without a subject the stream has no lifetime bound; with one, takeUntil completes it on
        // the subject's first emission of any value.
        if (lifeCyclerSubject == null) {
            return upstream -> upstream
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        return upstream -> upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }
}
