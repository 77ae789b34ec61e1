/*
 * Holds the attached view and a lazily created composite of subscriptions. detachView clears the
 * view and disposes the composite, after which RxJava disposes any subscription added to it at
 * once.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

public class BasePresenter<T extends MvpContract.MvpView> implements MvpContract.Presenter<T> {

    protected io.reactivex.disposables.CompositeDisposable mDisposable;

    protected T mView;


    protected void unSubscribe() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    protected void addDisposable(io.reactivex.disposables.Disposable subscription){
        if(mDisposable==null){
            mDisposable=new io.reactivex.disposables.CompositeDisposable();
        }
        mDisposable.add(subscription);
    }



    @Override
    public void attachView(T view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        unSubscribe();
    }



}
