/*
 * Shows a list of topic book lists under a title bar and a topic header, loaded through
 * BookCityPresenter.getTopics. init runs once the views are found: it pushes the title below the
 * status bar, builds the adapter and header, and starts the first request. The presenter answers
 * through showContent or showError. Each response replaces the whole list, with no paging. Retry
 * reloads both header and list, pull-to-refresh reloads the list only, and a tap routes to the
 * book-list detail with the item's title and id.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.TopicListAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedTopicHeaderLayout;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display topics
 */
@Route(path = "/book/home_find_fragment")
public class FindFragment extends BaseFragment implements ContentView<BaseResult<List<SelectedBean>>>, ISwitchTab {

    TitlebarView mTitle;
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    AdSelectedTopicHeaderLayout mTopicHeaderLayout;
    /**
     * Backs mAdapter and is indexed by click position minus the header count.
     */
    List<BookInfo> mBookInfos = new ArrayList<>();
    TopicListAdapter mAdapter;
    /**
     * Holds the type name and the count of 20, and is reused by the first load, retry and refresh.
     */
    SelectedRequestParams mRequestParams;
    BookCityPresenter mBookCityPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_list_layout, null);
        mTitle = view.findViewById(R.id.title);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        init();
        return view;
    }

    /**
     * Needs the views assigned in onCreateView, so it runs after the findViewById calls.
     */
    private void init() {
        mTitle.goneLeftContainer();
        mTitle.setTitle("发现");
        int statusBarHeight1 = DisplayUtils.getStatusBarHeight(getActivity());
        // The cast needs the title bar's parent to be a LinearLayout, or it throws
        // ClassCastException. The top margin equals the status bar height, so the title starts
        // below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        params.topMargin = statusBarHeight1;
        mTitle.setLayoutParams(params);
        mBookCityPresenter = new BookCityPresenter(lifeCyclerSubject);
        mBookCityPresenter.setMvpView(this);
        mAdapter = new TopicListAdapter(getActivity(), mBookInfos);
        mTopicHeaderLayout = new AdSelectedTopicHeaderLayout(getActivity(), true);
        mAdapter.addHeaderView(mTopicHeaderLayout);
        RecyclerHelper.initRecycler(getActivity(), mRecylerView, mAdapter);
        mRequestParams = new SelectedRequestParams();
        // Selects which list the server returns.
        mRequestParams.type_name = "faxianye_shudanliebiao";
        mRequestParams.num = 20;
        // Loads the header separately from the list, with its own type key, a title and an empty
        // third argument.
        mTopicHeaderLayout.refresh("faxianye_huodongzhuanqu", "优质书单", "");
        mBookCityPresenter.getTopics(mRequestParams);
        mAdapter.setOnItemClickListener((v, position) -> {
            // With one header view, position 1 maps to mBookInfos.get(0).
            int pos = position - mAdapter.getHeaderViewsCount();
            // A raw Map carries the title and id as route parameters.
            Map param = new HashMap<>();
            param.put("title", mBookInfos.get(pos).title);
            param.put("id", mBookInfos.get(pos).id);
            ARouterUtils.toActivity("/book/book_menu_detail", param);
            AdPresenter.pvuvStaticsByString(getResources().getString(R.string.FXTUIJIAN));
        });
        // Reloads the header and the list together, unlike pull-to-refresh.
        mEmptyLayout.setRetryListener(() -> {
            mTopicHeaderLayout.refresh("faxianye_huodongzhuanqu", "优质书单", "");
            mBookCityPresenter.getTopics(mRequestParams);
        });
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            // Sets the count back to 20 before each refresh.
            mRequestParams.num = 20;
            mBookCityPresenter.getTopics(mRequestParams);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showLoading(String msg) {
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    public void showContent(final BaseResult<List<SelectedBean>> data) {
        DisplayUtils.visible(mRecylerView);
        dismissLoading();
        // An empty result shows status 3, hides the list, completes the refresh spinner and
        // returns.
        if (Utils.isEmptyList(data.result.data)) {
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
            if (mEmptyLayout != null) {
                mEmptyLayout.setEmptyStatus(3);
            }
            DisplayUtils.gone(mRecylerView);
            return;
        }
        mBookInfos.clear();
        // Only the list of the first SelectedBean is shown.
        mBookInfos.addAll(data.result.data.get(0).list);
        mAdapter.notifyDataSetChanged();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
    }

    @Override
    public void showError(int errno, String errdesc) {
        dismissLoading();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            if (mEmptyLayout != null) {
                mEmptyLayout.setEmptyStatus(2);
            }
            DisplayUtils.gone(mRecylerView);
        }
    }

    @Override
    public void switchTab(int position) {

    }
}
