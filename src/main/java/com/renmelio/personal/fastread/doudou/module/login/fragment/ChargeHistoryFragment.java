/*
 * Shows the user's charge history as a paged list without swipe-to-refresh. Pages load through
 * AccountPresenter.getChargeInfos into mList, which ChargeAdapter renders. The fragment sets
 * itself as the presenter's charge view before loading. A non-failed BindEvent clears the list and
 * reloads from page one.
 */
package com.renmelio.personal.fastread.doudou.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.adapter.ChargeAdapter;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.AccountPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeHistoryFragment extends BaseListFragment<ChargeBean> {
    /**
     * Built in a field initialiser with the base class's lifeCyclerSubject, so that subject must
     * already exist when subclass fields initialise.
     */
    AccountPresenter mPresenter = new AccountPresenter(lifeCyclerSubject);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        mEmptyLayout.setNoDataTip("您还没有充值记录", R.mipmap.ic_charge_no_data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent bindEvent) {
        if (bindEvent.code == BindEvent.FAILED) {//绑定失败
            return;
        }
        // A failed bind leaves the list as it is. Otherwise the rows are cleared and page is reset
        // to 1 before reloading, so the new account's records are not appended to the old ones.
        mList.clear();
        mRequestParams.page = 1;
        mPresenter.getChargeInfos(mRequestParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onDestroyView unregisters, but onCreate is not repeated when only the view is recreated,
        // so registration is restored here. The check avoids registering twice on the first pass,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mPresenter.setChargeView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
        ChargeAdapter adapter = new ChargeAdapter(getActivity(), mList);
        adapter.setNoMoreDataDesc("");
        return adapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams requestParams) {
        // The requestParams argument is not used; the fragment's own mRequestParams, whose page
        // handleBindEvent resets, is sent instead.
        mPresenter.getChargeInfos(mRequestParams);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // The view is set again here because onDestroyView detaches it from the presenter.
        mPresenter.setChargeView(this);
        mPresenter.getChargeInfos(mRequestParams);
    }

    @Override
    protected boolean isSwipeRefreshEnable() {
        return false;
    }
}
