package com.renmelio.common.fastread.doudou.base.basemvp;

public class BasePresenter<T extends MvpContract.MvpView> implements MvpContract.Presenter<T> {

    protected a.a.b.a_2 mDisposable;

    protected T mView;


    protected void unSubscribe() {
        if (mDisposable != null) {
            mDisposable.c_();
        }
    }

    /**
     * The container is created on the first add, so unSubscribe before any add does nothing.
     */
    protected void addDisposable(a.a.b.b_2 subscription){
        if(mDisposable==null){
            mDisposable=new a.a.b.a_2();
        }
        mDisposable.a(subscription);
    }



    @Override
    public void attachView(T view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        // The view reference is cleared before subscriptions are released.
        mView = null;
        unSubscribe();
    }



}
