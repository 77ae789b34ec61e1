/*
 * Shows a paged list for a category named by the intent's type extra, which is sent as type_name
 * and also picks the screen title. BookCityPresenter reports back through this activity's
 * onResponse and onError callbacks. Pull to refresh and the empty layout's retry reset the page to
 * 1, while the adapter's request-data listener asks for the current page. onResponse replaces the
 * list on page 1 and appends otherwise, then advances the page or marks no more data.
 * showEmptyByCode turns an error code into the empty layout's status.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.FinishedAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新书抢先、终极诱惑 列表
 */
@Route(path = "/book/new_book_or_attract")
public class NewBookOrAttractActivity extends BaseActivity implements INetCommCallback<List<WrapBookInfo>> {
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;

    /**
     * Intent extra key. Its value becomes type_name and is compared against two known values to
     * choose the title.
     */
    public static final String EXTRA_TYPE_PARAMS = "type";

    BookCityPresenter mPresenter;
    FinishedAdapter mFinishedAdapter;
    List<WrapBookInfo> mBookInfos = new ArrayList<>();
    PageRequestParams mRequestParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_refresh_rv);
        //init view
        mRecylerView = findViewById(R.id.recyler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mSwipeRefresh = findViewById(R.id.swipe_refresh);

        String typeParams = getIntent().getStringExtra(EXTRA_TYPE_PARAMS);
        // Declared as PageRequestParams but built as SelectedRequestParams so type_name can be
        // set; the cast on the next line depends on that.
        mRequestParams = new SelectedRequestParams();
        ((SelectedRequestParams) mRequestParams).type_name = typeParams;

        // Any other type value leaves the title unset while still being sent as type_name.
        if ("jingxuan_zhongjiyouhuo".equals(typeParams)) {
            setTitle("终极诱惑");
        } else if ("jingxuan_xinshuqiangxian".equals(typeParams)) {
            setTitle("新书抢先");
        }

        init();
    }

    /**
     * Also called at the start of onResponse, so the empty layout is hidden before any no-data
     * status is set again.
     */
    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    private void init() {
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            mRequestParams.page = 1;
            mPresenter.getNewBookOrAttractBooks(mRequestParams, NewBookOrAttractActivity.this);
        });
        mFinishedAdapter = new FinishedAdapter(this, mBookInfos);
        mFinishedAdapter.setType(1);
        //init recylerview
        RecyclerViewHelper.initRecyclerViewV(this, mRecylerView, mFinishedAdapter);
        // Requests whatever page onResponse last advanced to, without resetting it.
        mFinishedAdapter.setRequestDataListener(() -> mPresenter.getNewBookOrAttractBooks(mRequestParams, NewBookOrAttractActivity.this));
        mPresenter.getNewBookOrAttractBooks(mRequestParams, NewBookOrAttractActivity.this);//request data
        mEmptyLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                mRequestParams.page = 1;
                mPresenter.getNewBookOrAttractBooks(mRequestParams, NewBookOrAttractActivity.this);
            }
        });
    }

    @Override
    public void onResponse(List<WrapBookInfo> data) {
        dismissLoading();
        // Page 1 comes after pull to refresh or retry. It replaces the old rows, unless the page
        // is empty and nothing is shown yet.
        if (mRequestParams.page == 1) {
            if (Utils.isEmptyList(data) && mBookInfos.size() <= 0) {
                // When the empty layout is missing, this returns before the refresh is marked
                // completed.
                if (mEmptyLayout == null) {
                    return;
                }
                showEmptyByCode(BaseObserver.CODE_NO_DATA);
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
                return;
            }
            mBookInfos.clear();
            mFinishedAdapter.setIsNoMoreData(false);
        }
        mBookInfos.addAll(data);
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
        // The total page count is read from the first item. With totalPage 4, page 4 marks no more
        // data; below that, page advances by one. An empty page also marks no more data.
        if (Utils.isEmptyList(data) || mRequestParams.page >= data.get(0).totalPage) {
            mFinishedAdapter.noMoreData();
        } else {
            mRequestParams.page++;
        }
        mFinishedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String msg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mFinishedAdapter);
        // A failure while rows are shown, such as on a later page, leaves them in place; the empty
        // status appears only on an empty list.
        if (Utils.isEmptyList(mBookInfos)) {
            showEmptyByCode(code);
        }
    }

    public void showEmptyByCode(int code) {
        // CODE_NO_DATA maps to status 3 and any other code to 2; onResponse relies on this mapping
        // for an empty first page.
        int emptyStatus = 2;
        if (code == BaseObserver.CODE_NO_DATA) {
            emptyStatus = 3;
        }
        if (mEmptyLayout != null) {
            mEmptyLayout.setEmptyStatus(emptyStatus);
        }
    }
}
