/*
 * Binds the presenter from createPresenter to this activity as the last onCreate step and detaches
 * it after the base onDestroy; createPresenter must not return null, since binding dereferences
 * it.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

public abstract class BaseMVPActivity<T extends MvpContract.Presenter> extends BaseActivity {
    protected T presenter;

    @Override
    protected void initPresenter() {
        bindPresenter(createPresenter());
    }

    private void bindPresenter(T presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    protected abstract T createPresenter();
}
