/*
 * Shows a paged list of finished books under a header layout that can be switched between two
 * sites and can cycle its own page. BookCityPresenter delivers results to showContent or
 * showError. Pull to refresh and the site toggle reset mRequestParams.page to 1, and the header's
 * bottom-change callback moves it and sets mSwitch before requesting. The adapter's request-data
 * listener asks for the current page. showContent replaces the list when the page is 1 or mSwitch
 * is set and appends otherwise, then advances the page or marks no more data.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.FinishedAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedRenqiFinishedLayout;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 完本
 */
@Route(path = "/book/finished")
public class FinishedActivity extends BaseActivity implements ContentView<BaseResult<List<SelectedBean>>> {

    RecyclerView mRecyclerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    BookCityPresenter mPresenter;
    FinishedAdapter mFinishedAdapter;
    List<WrapBookInfo> mBookInfos = new ArrayList<>();
    AdSelectedRenqiFinishedLayout mFinishedLayout;
    ImageView mImageView;
    int mSite = 1; //切换男女
    PageRequestParams mRequestParams;
    /**
     * Set by the header callback so the next showContent replaces the list even though page is not
     * 1; cleared there.
     */
    boolean mSwitch;
    /**
     * Last page_info.total_page seen; it is 0 before the first response, so an early header
     * callback wraps page back to 1.
     */
    int mTotalPage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_refresh_rv);
        init();
    }

    private void init() {
        mRecyclerView = findViewById(R.id.recyler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);
        setTitle("完本");
        mImageView = new ImageView(this);
        mImageView.setImageResource(R.mipmap.ic_switch_male);
        mTitle.getRightContainer().addView(mImageView);
        mImageView.setOnClickListener(view -> {
            // mSite alternates between 1 and 2 with the matching icon. Page returns to 1, so
            // showContent clears the list before filling it for the new site.
            if (mSite == 1) {
                mImageView.setImageResource(R.mipmap.ic_switch_female);
                mSite = 2;
            } else {
                mImageView.setImageResource(R.mipmap.ic_switch_male);
                mSite = 1;
            }
            mFinishedLayout.refresh(mSite);
            mRequestParams.page = 1;
            mPresenter.getSelectFinishedBooks(mRequestParams, String.valueOf(mSite));
        });
        // The lambdas above read mPresenter, mFinishedLayout and mRequestParams when they run, not
        // when they are created; those fields are assigned later in init.
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            mRequestParams.page = 1;
            mPresenter.getSelectFinishedBooks(mRequestParams, String.valueOf(mSite));
        });
        mFinishedLayout = new AdSelectedRenqiFinishedLayout(this);
        mFinishedAdapter = new FinishedAdapter(this, mBookInfos);
        mFinishedAdapter.addHeaderView(mFinishedLayout);
        mFinishedLayout.setBottomChangeCallback(() -> {
            // Moves on from the page value showContent already advanced, and wraps past mTotalPage
            // to 1. With mTotalPage 3, page 3 becomes 4 and then 1.
            mRequestParams.page++;
            mSwitch = true;
            if (mRequestParams.page > mTotalPage) {
                mRequestParams.page = 1;
            }
            mPresenter.getSelectFinishedBooks(mRequestParams, String.valueOf(mSite));
        });
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mFinishedAdapter);
        mFinishedAdapter.setRequestDataListener(() -> mPresenter.getSelectFinishedBooks(mRequestParams, String.valueOf(mSite)));
        // Created after the listeners but before the first request just below, which reads it.
        mRequestParams = new PageRequestParams();
        // Registers this activity so request results can reach showContent and showError.
        mPresenter.setMvpView(this);
        mPresenter.getSelectFinishedBooks(mRequestParams, String.valueOf(mSite));
        mFinishedLayout.refresh(mSite);
    }

    @Override
    public void showContent(BaseResult<List<SelectedBean>> typeInfo) {
        if (BaseResult.isNotNull(typeInfo)) {
            // An empty data list only ends the refresh; the list, the page and the header rotation
            // stay as they are.
            if (Utils.isEmptyList(typeInfo.result.data)) {
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
                return;
            }
            final SelectedBean selectedBean = typeInfo.result.data.get(0);
            if (mRequestParams.page == 1 || mSwitch) {
                mSwitch = false;
                // On a first page or a header switch, an empty result with nothing shown yet
                // returns early. Otherwise the old rows are dropped and the no-more-data flag is
                // reset.
                if (Utils.isEmptyList(selectedBean.list) && mBookInfos.size() <= 0) {
                    SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
                    return;
                }
                mBookInfos.clear();
                mFinishedAdapter.setIsNoMoreData(false);
            }
            // cur_page arrives as a string and is parsed. The result's total_page is passed here,
            // while paging below uses page_info.total_page. The current list is also passed in,
            // and only the returned rows are appended.
            List<WrapBookInfo> bookInfos = BookCityUtils.WrapBookInfo(Integer.parseInt(selectedBean.page_info.cur_page),
                    mBookInfos, selectedBean.list, 3, typeInfo.result.total_page);
            mBookInfos.addAll(bookInfos);
            if (mEmptyLayout != null) {
                mEmptyLayout.hide();
            }
            mTotalPage = selectedBean.page_info.total_page;
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
            // With total_page 5, page 5 marks no more data; page 4 becomes 5 for the next request.
            if (mRequestParams.page >= selectedBean.page_info.total_page) {
                mFinishedAdapter.noMoreData();
            } else {
                mRequestParams.page++;
            }
            mFinishedAdapter.notifyDataSetChanged();
            // Stops the header's rotation once new data is shown, as showError also does.
            mFinishedLayout.cancelChangeBottomRoate();
        }
    }

    @Override
    public void showError(int code, String msg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
        if (mFinishedLayout == null) {
            return;
        }
        // On error the refresh and the header rotation are stopped. The list and the empty layout
        // are left as they are.
        mFinishedLayout.cancelChangeBottomRoate();
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void dismissLoading() {

    }

}
