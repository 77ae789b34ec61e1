/*
 * Shows paged search results for queries that SearchActivity issues through its CallBack. doSearch
 * resets mParams to page 1 and asks BookCityPresenter, whose pages arrive in showContent; the
 * first book of page 1 goes to the header layout and the rest to the adapter's list. mParams is
 * shared by doSearch, the adapter's load-more listener and the retry button, so later pages repeat
 * the same title and site. The fragment is an EventBus subscriber from onCreate to onDestroy, so
 * shelf changes can update each row's join_bookcase flag.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.SearchActivity;
import com.renmelio.books.fastread.doudou.module.book.adapter.SearchResultAdapter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.book.view.AdSearchResultHeaderLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：第一本书显示在头部，其余在列表中，分页加载
 */
public class SearchResultFragment extends BaseFragment implements SearchActivity.CallBack,
        ContentView<BaseResult<List<BookInfo>>> {

    RecyclerView mRecyclerView;
    EmptyLayout mEmptyLayout;
    AdSearchResultHeaderLayout mHeaderLayout;
    SearchResultAdapter mAdapter;
    List<BookInfo> mList = new ArrayList<>();
    SearchRequestParams mParams = new SearchRequestParams();
    BookCityPresenter mPresenter;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        mPresenter.setBookView(this);
        // Registers for search callbacks only when hosted by SearchActivity; in any other host no
        // callback is registered here.
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).setCallBack(this);
        }
        // Registration happens before onCreateView, so handleShelfEvent has to cope with a header
        // that does not exist yet.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_layout, container, false);
        mRecyclerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mHeaderLayout = new AdSearchResultHeaderLayout(getActivity());
        // The header starts in the hideOrShow(true) state and returns to it on every clearInput.
        mHeaderLayout.hideOrShow(true);
        mAdapter = new SearchResultAdapter(getActivity(), mList);
        mAdapter.addHeaderView(mHeaderLayout);
        mAdapter.setRequestDataListener(() -> mPresenter.doSearch(mParams));
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecyclerView, mAdapter);
        mEmptyLayout.setRetryListener(() -> doSearch(mParams.book_title, mParams.site));
        mEmptyLayout.hide();
        return view;
    }

    /**
     * 从第一页开始搜索，site 为空时搜全部站点
     */
    @Override
    public void doSearch(String text, String site) {
        mParams.book_title = text;
        // A null site is normalized to "" as well, since isEmpty treats null as empty.
        mParams.site = TextUtils.isEmpty(site) ? "" : site;
        mParams.page = 1;
        mAdapter.setKeyWord(text);
        // Old results and the end-of-list flag are cleared before the loading status is shown, so
        // a new query never appends to the previous one.
        clearInput();
        showLoading(null);
        mPresenter.doSearch(mParams);
    }

    @Override
    public void onVagueNoData() {
        // Empties the results before showing status 3, the same status used for a no-data error.
        clearInput();
        mEmptyLayout.setEmptyStatus(3);
    }

    @Override
    public void clearInput() {
        mList.clear();
        mHeaderLayout.hideOrShow(true);
        // Resets the end-of-list flag so load-more works again for the next query.
        mAdapter.setIsNoMoreData(false);
        mAdapter.notifyDataSetChanged();
        mEmptyLayout.hide();
    }

    @Override
    public void showContent(BaseResult<List<BookInfo>> result) {
        dismissLoading();
        // Copied so that removing the header book does not alter the response's own list.
        List<BookInfo> books = new ArrayList<>(result.result.data);
        if (mParams.page == 1) {
            mList.clear();
            // Example: a first page of 10 books puts book 0 in the header and the other 9 in the
            // list; later pages append all of their books.
            mHeaderLayout.refreshByBookInfo(books.remove(0));
        }
        mList.addAll(books);
        // The page is checked before it is advanced, so it still names the page just shown;
        // reaching total_page stops load-more.
        if (mParams.page >= result.result.total_page) {
            mAdapter.noMoreData();
        } else {
            mParams.page++;
            mAdapter.loadComplete();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int type, String message) {
        dismissLoading();
        // A failure on the first page shows a full-screen status, 3 when the observer reports no
        // data and 2 otherwise; on later pages it only ends load-more.
        if (mParams.page == 1) {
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

    /**
     * 书架变化时刷新头部和列表的加入书架按钮
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event) {
        // Only codes 9 and 11 are handled; the null check covers events that arrive before the
        // view exists.
        if (mHeaderLayout == null || (event.code != 9 && event.code != 11)) {
            return;
        }
        mHeaderLayout.handleShelfEvent(event);
        List<String> ids = new ArrayList<>();
        // Code 9 carries one BookInfo and marks it "1"; code 11 carries a list of book ids and
        // marks them "0".
        if (event.code == 9) {
            ids.add(((BookInfo) event.obj).book_id);
        } else {
            ids.addAll((List<String>) event.obj);
        }
        if (Utils.isEmptyList(ids)) {
            return;
        }
        // Every matching row is updated, not only the first; the header was updated separately
        // above.
        for (BookInfo info : mList) {
            if (ids.contains(info.book_id)) {
                info.join_bookcase = event.code == 9 ? "1" : "0";
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Recycles the header only if onCreateView created it.
        if (mHeaderLayout != null) {
            mHeaderLayout.recycle();
        }
        mPresenter.detachView();
    }
}
