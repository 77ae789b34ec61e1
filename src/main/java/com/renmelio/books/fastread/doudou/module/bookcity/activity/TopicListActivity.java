/*
 * Lists topic book lists page by page with pull-to-refresh and opens a list's detail on tap.
 * BookCityPresenter.getTopics is called with the shared mRequestParams at start, on load-more, on
 * pull-to-refresh and on retry, and it answers in showContent or showError. Each response's first
 * SelectedBean supplies both the books and the paging info. Subclasses can change the list layout
 * by overriding initRecycler, which onCreate calls before it attaches listeners to mAdapter.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.TopicListAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题(书单)列表, 点击进入书单详情
 */
@Route(path = "/book/topic_list")
public class TopicListActivity extends BaseActivity implements ContentView<BaseResult<List<SelectedBean>>> {
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    /**
     * Books shown here, owned by this activity and handed to whichever adapter initRecycler
     * builds.
     */
    List<BookInfo> mBookInfos = new ArrayList<>();
    BaseQuickAdapter<BookInfo> mAdapter;
    SelectedRequestParams mRequestParams;
    BookCityPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_refresh_rv);
        setTitle("专题");
        mRecylerView = findViewById(R.id.recyler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);

        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        mPresenter.setMvpView(this);
        mRequestParams = new SelectedRequestParams();
        // Fixed request values, sent unchanged with every page.
        mRequestParams.type_name = "faxianye_shudanliebiao";
        mRequestParams.num = 20;

        // Must run before the listener calls below, which use mAdapter.
        initRecycler();
        mAdapter.setOnItemClickListener((v, position) -> {
            // Header views count in adapter positions, so they are subtracted to index mBookInfos.
            int pos = position - mAdapter.getHeaderViewsCount();
            Map<String, String> param = new HashMap<>();
            param.put("title", mBookInfos.get(pos).title);
            param.put("id", mBookInfos.get(pos).id);
            ARouterUtils.toActivity("/book/book_menu_detail", param);
        });
        mAdapter.setRequestDataListener(() -> mPresenter.getTopics(mRequestParams));
        // Pull-to-refresh and retry both reload from page 1; the old list stays until showContent
        // replaces it.
        SwipeRefreshHelper.init(mSwipeRefresh, this::reload);
        mEmptyLayout.setRetryListener(this::reload);

        mEmptyLayout.setEmptyStatus(1);
        mPresenter.getTopics(mRequestParams);
    }

    /**
     * 竖向列表
     */
    protected void initRecycler() {
        mAdapter = new TopicListAdapter(this, mBookInfos);
        RecyclerViewHelper.initRecyclerViewV(this, mRecylerView, false, mAdapter);
    }

    private void reload() {
        // Page 1 makes showContent clear the list and the end-of-list flag.
        mRequestParams.page = 1;
        mPresenter.getTopics(mRequestParams);
    }

    @Override
    public void showContent(BaseResult<List<SelectedBean>> data) {
        dismissLoading();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // Only the first module of the result is read; an empty result gives null items.
        List<BookInfo> items = Utils.isEmptyList(data.result.data) ? null : data.result.data.get(0).list;
        // Checked before the cursor moves, so page still names the page just shown.
        if (mRequestParams.page == 1) {
            mBookInfos.clear();
            mAdapter.setIsNoMoreData(false);
        }
        if (!Utils.isEmptyList(items)) {
            mBookInfos.addAll(items);
        }
        if (mBookInfos.isEmpty()) {
            mEmptyLayout.setEmptyStatus(3);
        }
        // 到最后一页(或没有分页信息)就不再加载更多
        if (Utils.isEmptyList(items) || data.result.data.get(0).page_info == null
                || mRequestParams.page >= data.result.data.get(0).page_info.total_page) {
            mAdapter.noMoreData();
        } else {
            // Example: page 1 of total_page 3 moves the cursor to 2 for the next load-more; at
            // page 3 the branch above ends loading.
            mRequestParams.page++;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int code, String msg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        // Ends the load-more state; the full-screen status appears only when nothing is shown, 3
        // for no data and 2 otherwise.
        mAdapter.loadComplete();
        if (mBookInfos.isEmpty()) {
            mEmptyLayout.setEmptyStatus(code == BaseObserver.CODE_NO_DATA ? 3 : 2);
        }
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
