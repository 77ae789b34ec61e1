package com.renmelio.common.fastread.doudou.base.basemvp;

import a.a.g_2;

public class LifecyclePresenter<V extends LoadingView> {


    protected V mMvpView;
    public a.a.j.b_2<Integer> lifeCyclerSubject;


    /**
     * The subject may be null. In that case asyncRequest leaves out its final lifeCyclerSubject
     * step.
     */
    public LifecyclePresenter(a.a.j.b_2<Integer> subject) {
        lifeCyclerSubject = subject;
    }

    public void detachView() {
        mMvpView = null;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }


    /**
     * Returns the view as a plain LoadingView. It is null before attachView and after detachView.
     */
    public LoadingView getMvpView() {
        return mMvpView;
    }

    public void attachView(V view) {
        mMvpView = view;
    }


    /**
     * Both branches apply the same first two steps. Only a non-null subject adds the third.
     */
    public <T> g_2<T, T> asyncRequest() {
        if (lifeCyclerSubject == null) {
            return upstream -> upstream
                    .b(a.a.i.a_2.a())
                    .a(a.a.a.b.a_2.a());
        }
        return upstream -> upstream
                .b(a.a.i.a_2.a())
                .a(a.a.a.b.a_2.a())
                .b(lifeCyclerSubject);
    }
}
