/*
 * Shows a book's chapter list page by page and opens the reader at a tapped chapter. The book id
 * from the "book_id" intent extra feeds the request params, the adapter and each reader launch.
 * BookPresenter loads the pages and answers through the ContentView methods below. mParams is the
 * shared page cursor: loadFirstPage resets it to page 1, showContent advances it, and the
 * adapter's load-more listener reuses it. The presenter is detached in onDestroy.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.ChapterListAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录：书籍的章节列表，当前阅读章节高亮，点击从该章开始阅读
 */
@Route(path = "/book/chapter_list")
public class ChapterListActivity extends BaseActivity implements ContentView<BaseResult<List<ChapterBean>>> {

    RecyclerView mRecyclerView;
    EmptyLayout mEmptyLayout;
    ChapterListAdapter mAdapter;
    /**
     * Backing list handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<ChapterBean> mList = new ArrayList<>();
    BookPresenter mPresenter;
    BookPageParams mParams = new BookPageParams();
    String mBookId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list_layout);
        setTitle("目录");
        mRecyclerView = findViewById(R.id.recyler_view);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mBookId = getIntent().getStringExtra("book_id");

        mPresenter = new BookPresenter(lifeCyclerSubject);
        mPresenter.setChapterListView(this);
        mAdapter = new ChapterListAdapter(this, mList, mBookId);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Adapter positions include header views, so those are subtracted; a tap on a header
            // or past the data gives an index out of range and is ignored.
            int i = position - mAdapter.getHeaderViewsCount();
            if (i < 0 || i >= mList.size()) {
                return;
            }
            ChapterBean chapter = mList.get(i);
            ReaderInputParams params = new ReaderInputParams();
            params.book_id = mBookId;
            params.content_id = chapter.content_id;
            params.order = chapter.order;
            // The chapter's own book_title wins when non-empty; otherwise book_info's title is
            // used, except when book_info is null, in which case the chapter's empty or null title
            // is passed on.
            params.book_title = !TextUtils.isEmpty(chapter.book_title) || chapter.book_info == null
                    ? chapter.book_title : chapter.book_info.book_title;
            ReaderJumpConfig.startReaderActivity(this, params);
        });
        // Load-more requests reuse mParams, whose page showContent has already moved to the next
        // one.
        mAdapter.setRequestDataListener(() -> mPresenter.getChapterList(mParams));
        RecyclerViewHelper.initRecyclerViewV(this, mRecyclerView, mAdapter);
        // Retry and first open take the same path, restarting from page 1.
        mEmptyLayout.setRetryListener(this::loadFirstPage);
        loadFirstPage();
    }

    private void loadFirstPage() {
        mParams.book_id = mBookId;
        mParams.page = 1;
        showLoading(null);
        mPresenter.getChapterList(mParams);
    }

    @Override
    public void showContent(BaseResult<List<ChapterBean>> result) {
        // mParams.page still names the page just returned here, because it is only advanced
        // further down; a first page replaces the list instead of appending to it.
        if (mParams.page == 1) {
            mList.clear();
        }
        if (result.result.data != null) {
            mList.addAll(result.result.data);
        }
        if (mList.isEmpty()) {
            mEmptyLayout.setEmptyStatus(3);
        }
        // Example: with total_page 3, pages 1 and 2 bump the cursor and reopen loading, and page 3
        // stops further loads.
        if (mParams.page >= result.result.total_page) {
            mAdapter.noMoreData();
        } else {
            mParams.page++;
            mAdapter.loadComplete();
        }
        mAdapter.notifyDataSetChanged();
        // Only a first page jumps to the adapter's read position, so load-more appends keep the
        // user's scroll.
        if (result.result.cur_page <= 1) {
            mRecyclerView.scrollToPosition(mAdapter.getReadPosition());
        }
    }

    @Override
    public void showError(int type, String message) {
        // An error with no rows shows a full-screen status (3 for no data, 2 otherwise); with rows
        // already shown it only stops load-more.
        if (mList.isEmpty()) {
            mEmptyLayout.setEmptyStatus(type == BaseObserver.CODE_NO_DATA ? 3 : 2);
        } else {
            mAdapter.noMoreData();
        }
    }

    @Override
    public void showLoading(String msg) {
        mEmptyLayout.setEmptyStatus(1);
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
