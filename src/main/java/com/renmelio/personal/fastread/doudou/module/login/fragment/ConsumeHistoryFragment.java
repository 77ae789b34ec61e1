/*
 * Shows the user's consumption history as a paged list without swipe-to-refresh. Pages load
 * through AccountPresenter.getConsumeInfos into mList, which ConsumeAdapter renders. The fragment
 * registers with the presenter as its consume view before loading. A non-failed BindEvent clears
 * the list and restarts at page one.
 */
package com.renmelio.personal.fastread.doudou.module.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.adapter.ConsumeAdapter;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.AccountPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumeHistoryFragment extends BaseListFragment<ConsumeBean> {
    /**
     * Created during field initialisation from the base class's lifeCyclerSubject, so that subject
     * must already be set up when this runs.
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
        mEmptyLayout.setNoDataTip("您还没有消费记录", R.mipmap.ic_consume_no_data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent bindEvent) {
        if (bindEvent.code == BindEvent.FAILED) {//绑定失败
            return;
        }
        // A FAILED bind returns early and leaves the rows unchanged. Otherwise the list is emptied
        // and page set back to 1, so the newly bound account's records start fresh instead of
        // following the old ones.
        mList.clear();
        mRequestParams.page = 1;
        mPresenter.getConsumeInfos(mRequestParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view can be rebuilt without onCreate running again, and onDestroyView unregistered,
        // so registration is restored here. The check prevents a second registration on first
        // creation, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mPresenter.setConsumeView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
        // The adapter is also stored in the base mAdapter field, not only returned.
        mAdapter = new ConsumeAdapter(getActivity(), mList);
        mAdapter.setNoMoreDataDesc("");
        return mAdapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams requestParams) {
        // The fragment's own mRequestParams is sent, not the requestParams argument, so the page
        // reset in handleBindEvent takes effect.
        mPresenter.getConsumeInfos(mRequestParams);
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Re-attaches this fragment as the consume view, since onDestroyView detached it.
        mPresenter.setConsumeView(this);
        mPresenter.getConsumeInfos(mRequestParams);
    }

    @Override
    protected boolean isSwipeRefreshEnable() {
        return false;
    }
}
