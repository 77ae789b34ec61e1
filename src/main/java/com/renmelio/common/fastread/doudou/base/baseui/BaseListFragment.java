/*
 * Runs a paged list on a RecyclerView inside a TwinklingRefreshLayout, with an EmptyLayout for the
 * loading, error and no-data states. Pull to refresh resets mRequestParams to page 1, and
 * load-more reuses the same object, so both paths share one page counter. The subclass fetches
 * with getContentAysnc and reports back through showContent or showError. showContent advances the
 * page after each success, while showError leaves it as it is, so the failed page is asked for
 * again.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表：子类给出适配器和请求(getContentAysnc)，首次加载由子类自己发起；
 * 下拉刷新回到第一页，列表滑到底部时用 mRequestParams 请求下一页，结果经 showContent 放进 mList。
 */
public abstract class BaseListFragment<T> extends BaseFragment implements ContentView<BaseResult<List<T>>> {
    /**
     * Passed to showEmptyByCode to pick the no-data state instead of the error state.
     */
    public static final int CODE_NO_DATA = -11282;

    protected PageRequestParams mRequestParams = new PageRequestParams();
    protected List<T> mList = new ArrayList<>();
    protected BaseQuickAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected TwinklingRefreshLayout mSwipeRefresh;
    protected EmptyLayout mEmptyLayout;

    protected abstract BaseQuickAdapter provideAdapter();

    protected abstract void getContentAysnc(PageRequestParams requestParams);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_refresh_rv, container, false);
        mRecyclerView = view.findViewById(R.id.recyler_view);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        initRecyclerView();
        return view;
    }

    protected void initRecyclerView() {
        mAdapter = provideAdapter();
        if (mAdapter != null) {
            RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecyclerView, false, mAdapter);
            // Load-more reuses mRequestParams, whose page showContent has already moved past the
            // last loaded one.
            mAdapter.setRequestDataListener(() -> getContentAysnc(mRequestParams));
        }
        if (isSwipeRefreshEnable()) {
            SwipeRefreshHelper.init(mSwipeRefresh, () -> refresh());
        } else {
            // Turning swipe refresh off also switches off the layout's load-more, so paging then
            // relies only on the adapter's request listener.
            mSwipeRefresh.setEnableRefresh(false);
            mSwipeRefresh.setEnableLoadmore(false);
        }
        mEmptyLayout.setRetryListener(() -> {
            mEmptyLayout.setEmptyStatus(1);
            refresh();
        });
        // Status 1 is the same state showLoading sets, and it stays until the first result or
        // error arrives.
        mEmptyLayout.setEmptyStatus(1);
    }

    protected boolean isSwipeRefreshEnable() {
        return true;
    }

    /**
     * 回到第一页重新请求
     */
    protected void refresh() {
        mRequestParams.page = 1;
        getContentAysnc(mRequestParams);
    }

    /**
     * 第一页替换列表，之后的页追加；最后一页(或空页)之后不再加载更多
     */
    @Override
    public void showContent(BaseResult<List<T>> baseResult) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        List<T> data = BaseResult.isNotNull(baseResult) ? baseResult.result.data : null;
        // Page 1 replaces the list. For example, after a refresh with total_page 3, page 1
        // replaces the list and page becomes 2. Page 2 appends and page becomes 3. Page 3 appends,
        // 3 >= 3 stops load-more, and page becomes 4.
        if (mRequestParams.page <= 1) {
            mList.clear();
        }
        if (!Utils.isEmptyList(data)) {
            mList.addAll(data);
        }
        if (mList.isEmpty()) {
            showEmptyByCode(CODE_NO_DATA);
        } else if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
        if (mAdapter != null) {
            // Empty data is tested first, so total_page is read only when a page with rows came
            // back; an empty page ends load-more whatever total_page says.
            if (Utils.isEmptyList(data) || mRequestParams.page >= baseResult.result.total_page) {
                mAdapter.noMoreData();
            } else {
                mAdapter.setIsNoMoreData(false);
            }
            mAdapter.notifyDataSetChanged();
        }
        mRequestParams.page++;
    }

    @Override
    public void showError(int type, String message) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        if (mAdapter != null) {
            mAdapter.loadComplete();
        }
        // Rows already shown stay visible after a failure; the error state covers only an empty
        // list.
        if (mList.isEmpty()) {
            showEmptyByCode(type);
        }
    }

    /**
     * -11282 为没有数据，其余为请求失败(可重试)
     */
    protected void showEmptyByCode(int code) {
        if (mEmptyLayout == null) {
            return;
        }
        mEmptyLayout.setEmptyStatus(code == CODE_NO_DATA ? 3 : 2);
    }

    @Override
    public void showLoading(String message) {
        // A refresh over existing rows keeps them on screen instead of switching to the loading
        // state.
        if (mEmptyLayout != null && mList.isEmpty()) {
            mEmptyLayout.setEmptyStatus(1);
        }
    }

    /**
     * 加载框由 showContent / showError 收起
     */
    @Override
    public void dismissLoading() {
    }
}
