/*
 * Runs a book-city page that stacks a selected-block list above a paged list of books, with the
 * selected RecyclerView and its ad header placed as header views of the bottom list. A load starts
 * from updateViews, retry or pull-to-refresh, which refresh the ad header and ask
 * BookCityPresenter for the selected blocks. The presenter answers through showContent, which
 * fills the top adapter in two steps and then schedules a fetch for the bottom list. The bottom
 * fetch answers through showBottomContent, which replaces or appends books and moves
 * mRequestParams.page forward. Scrolling and EventBus ScrollEvents restyle the parent
 * AdBookCityFragment's top bar, tab layout and search icon.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dl7.recycler.helper.RecyclerHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.event.ScrollEvent;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.SelectedBottomAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.SelectedTopAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.ISelectedView;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedHeaderLayout;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BookCityPresenter reports both the selected blocks and the bottom pages here through
 * ISelectedView. BookCityCallListener exposes the bottom list's scroll distance.
 */
public class AdSelectedFragment extends BaseFragment implements BookCityCallListener, ISelectedView {
    SelectedTopAdapter mTopAdapter;
    RecyclerView mRecylerViewBottom;
    SelectedBottomAdapter mAdapter;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    /**
     * Backs mTopAdapter.
     */
    List<SelectedBean> mSelectedBeans = new ArrayList<>();
    /**
     * Backs the bottom adapter and is indexed by click position, so it must stay in step with what
     * mAdapter shows.
     */
    List<BookInfo> mBookInfos = new ArrayList<>();
    BookCityPresenter mPresenter;
    AdSelectedHeaderLayout mHeaderLayout;
    ImageView mScrollToTop;
    /**
     * One page counter shared by getSelectedInfos and getBottomContents. showBottomContent moves
     * it forward after each bottom load.
     */
    PageRequestParams mRequestParams;
    /**
     * Set only by the change button and cleared in showBottomContent once the replacement has been
     * applied.
     */
    boolean mSwitch;
    /**
     * Taken from page_info of the last bottom response. It stays 0 until a response carries
     * page_info.
     */
    int mTotalPage;
    /**
     * Delayed tasks from the last showContent. Each new showContent disposes both, so a newer
     * response cancels an older response's append and its bottom fetch.
     */
    Disposable mTopAppendTask;
    Disposable mBottomTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here because handleAdRefreshEvent may arrive before any view exists.
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        mAdapter = new SelectedBottomAdapter(getActivity(), mBookInfos);
        mPresenter.setSelectedView(this);
        // Starts from whatever PageRequestParams sets by default. Refresh and retry set page to 1
        // explicitly.
        mRequestParams = new PageRequestParams();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreate does not run again when only the view is recreated, but onDestroyView
        // unregistered. Registration is therefore restored here, and the check avoids registering
        // twice on the first creation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with detachView in onDestroyView, so the presenter is given this view again on
        // every view creation.
        mPresenter.setSelectedView(this);
        View view = inflater.inflate(R.layout.fragment_selected_layout, null);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecylerViewBottom = view.findViewById(R.id.recyler_view_bottom);
        mScrollToTop = view.findViewById(R.id.scroll_to_top);
        // headerView holds the top RecyclerView and becomes the bottom adapter's header.
        // bottomHeaderView, which holds the change button, becomes the top adapter's footer, so it
        // sits between the selected blocks and the book list.
        View headerView = inflater.inflate(R.layout.item_selected_header_layout, null);
        RecyclerView topRecyclerView = headerView.findViewById(R.id.recyler_view_top);
        View bottomHeaderView = inflater.inflate(R.layout.item_selected_bottom_header_layout, null);

        mTopAdapter = new SelectedTopAdapter(getActivity(), mSelectedBeans, 0);
        mHeaderLayout = new AdSelectedHeaderLayout(getActivity(), 0);
        mTopAdapter.addHeaderView(mHeaderLayout);
        mTopAdapter.addFooterView(bottomHeaderView);
        // Replaces the adapter built in onCreate with a new one over the same mBookInfos, so
        // header views are added to a fresh adapter each time the view is created.
        mAdapter = new SelectedBottomAdapter(getActivity(), mBookInfos);
        mAdapter.addHeaderView(headerView);

        // Change button loads the page showBottomContent has already advanced to, wrapping to 1
        // past mTotalPage. mSwitch makes showBottomContent replace the list instead of appending.
        // mTotalPage is 0 until a bottom response carries page_info, so until then every press
        // goes back to page 1.
        bottomHeaderView.findViewById(R.id.change).setOnClickListener(v -> {
            mSwitch = true;
            if (mRequestParams.page > mTotalPage) {
                mRequestParams.page = 1;
            }
            mPresenter.getBottomContents(mRequestParams);
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN11_WANRENZHIXUAN);
        });
        // Loads more using the page value showBottomContent already advanced. No reset happens
        // here, so the pages follow one another.
        mAdapter.setRequestDataListener(() -> {
            mPresenter.getBottomContents(mRequestParams);
        });

        RecyclerHelper.initRecycler(getActivity(), topRecyclerView, mTopAdapter);
        //bottom
        RecyclerHelper.initRecycler(getActivity(), mRecylerViewBottom, mAdapter);
        RecyclerHelper.configRecycler(mRecylerViewBottom);
        RecyclerHelper.configRecycler(topRecyclerView);

        // Pull-to-refresh reloads the header and the selected block. The bottom list is then
        // refetched from showContent, from page 1.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            // Page 1 is what makes showBottomContent clear mBookInfos rather than append to it.
            mRequestParams.page = 1;
            mHeaderLayout.refresh();
            mPresenter.getSelectedInfos(mRequestParams);
            //用于重置top
            mTopAdapter.reset();
        });

        mAdapter.setOnItemClickListener((v, position) -> {
            //万人推荐点击统计
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN11_WANRENZHIXUAN);
            // Adapter positions count header views. With one header, position 1 maps to
            // mBookInfos.get(0).
            int pos = position - mAdapter.getHeaderViewsCount();
            ARouterUtils.toActivity("/book/detail", "book_id", mBookInfos.get(pos).book_id);
        });
        // Does the same as pull-to-refresh but leaves the top adapter un-reset.
        mEmptyLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                mRequestParams.page = 1;
                mHeaderLayout.refresh();
                mPresenter.getSelectedInfos(mRequestParams);
            }
        });
        //scroll to top
        scrollToTop(mRecylerViewBottom,
                mScrollToTop,
                true,
                ((AdBookCityFragment)getParentFragment()).getTop(),
                ((AdBookCityFragment)getParentFragment()).getTabLayout(),
                ((AdBookCityFragment)getParentFragment()).getSearch(), ((AdBookCityFragment)getParentFragment()).getTopMask(),0);
        return view;
    }

    @Override
    protected void updateViews() {
        // Shows status 1 while loading. The request uses whatever page mRequestParams currently
        // holds.
        super.updateViews();
        mHeaderLayout.refresh();
        mEmptyLayout.setEmptyStatus(1);
        mPresenter.getSelectedInfos(mRequestParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreate or onCreateView.
        EventBus.getDefault().unregister(this);
        if (mSwipeRefresh != null) {
            mSwipeRefresh.finishRefreshing();
        }
        mTopAdapter.clear();
        mPresenter.detachView();
    }

    @Override
    public void dismissLoading() {
        // mEmptyLayout is assigned only in onCreateView, hence the null check.
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }


    /**
     * selected
     *
     * @param data
     */
    @Override
    public void showContent(final BaseResult<List<SelectedBean>> data) {
        // Undoes the hiding done by showError or showBottomError when the network was down.
        DisplayUtils.visible(mRecylerViewBottom);
        //用于top拆分
        if (mTopAppendTask != null) {
            mTopAppendTask.dispose();
        }
        if (mBottomTask != null) {
            mBottomTask.dispose();
        }
        List<SelectedBean> infos = data.result.data;
        // With 4 or more items, only the first half is shown at once. The second half is appended
        // 1.5 s later and announced as inserted after the header and the first half. For 7 items,
        // 3 show now, then start = 3 and itemCount = 4. Fewer than 4 items, including an empty
        // list, are set in one go.
        if (!Utils.isEmptyList(infos) && infos.size() >= 4) {
            int start = infos.size() / 2;
            final List<SelectedBean> bookInfos = infos.subList(0, infos.size() / 2);
            final List<SelectedBean> nextBookInfos = new ArrayList<>();
            for (int i = infos.size() / 2; i < infos.size(); i++) {
                nextBookInfos.add(infos.get(i));
            }
            int itemCount = nextBookInfos.size();
            mTopAdapter.setDatas(bookInfos);
            // scheduleDirect runs the runnable on the Android main thread after the delay and
            // returns a Disposable, kept so a later showContent can cancel it.
            mTopAppendTask = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    mTopAdapter.getDatas().addAll(nextBookInfos);
                    // The insert position is offset by the top adapter's header count because
                    // adapter positions include header views.
                    mTopAdapter.notifyItemRangeInserted(start + mTopAdapter.getHeaderViewsCount(), itemCount);
                }
            }, 1500L, TimeUnit.MILLISECONDS);
        } else {
            mTopAdapter.setDatas(data.result.data);
        }
        // Runs 2 s after every selected response, even an empty one, so the bottom list always
        // follows the selected block. It lands after the 1.5 s top append.
        mBottomTask = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                mPresenter.getBottomContents(mRequestParams);
            }
        }, 2000L, TimeUnit.MILLISECONDS);
        dismissLoading();
    }

    @Override
    public void showError(int errno, String errdesc) {
        // Only finishes the refresh spinner, with no adapter. The empty state (status 2) and
        // hiding the list happen only when no network is available; other errors leave the current
        // content showing.
        Log.d("wcy", "showError errdesc:" + errdesc);
        dismissLoading();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            if (mEmptyLayout != null) {
                mEmptyLayout.setEmptyStatus(2);
            }
            DisplayUtils.gone(mRecylerViewBottom);
        }
    }

    @Override
    public void showLoading(String msg) {
    }

    /**
     * init bottom contents
     *
     * @param response
     */
    @Override
    public void showBottomContent(BaseResult<List<SelectedBean>> response) {
        DisplayUtils.visible(mRecylerViewBottom);
        // An empty bottom response ends the refresh and returns before the list or page are
        // touched, so the next request asks for the same page again.
        if (Utils.isEmptyList(response.result.data)) {
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
            return;
        }
        // Page 1 (refresh, retry or the first load) or a change-button press replaces the list.
        // Any other page is appended to it.
        if (mRequestParams.page == 1 || mSwitch) {
            mSwitch = false;
            if (Utils.isEmptyList(response.result.data) && mBookInfos.size() <= 0) { //第一次就没有数据(异常场景)
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
                return;
            }
            mBookInfos.clear();
            //正常滑动场景
            mAdapter.setIsNoMoreData(false);
        }
        // Only the list of the first SelectedBean in the response is used.
        mBookInfos.addAll(response.result.data.get(0).list);
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);

        // After a load with page_info, page points at the next page to fetch. Reaching
        // total_page also marks no more data, and page then passes total_page, so the change
        // button starts over. Having no page_info marks no more data and leaves page as it is.
        // With total 3, loading page 2 moves page to 3. Loading page 3 then marks no more data.
        if (response.result.data.get(0).page_info != null) {
            mTotalPage = response.result.data.get(0).page_info.total_page;
            if (mRequestParams.page >= response.result.data.get(0).page_info.total_page) {
                mAdapter.noMoreData();
            }
            mRequestParams.page++;
        } else {
            mAdapter.noMoreData();
        }
        // One full notify covers the clear, the append and the no-more-data change together.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBottomError(int errno, String errdesc) {
        Log.d("wcy", "showBottomError errdesc:" + errdesc);
        if (!NetUtils.isNetworkAvailable(getActivity()) && mEmptyLayout != null) {
            mEmptyLayout.setEmptyStatus(2);
            DisplayUtils.gone(mRecylerViewBottom);
        }
    }

    /**
     * Wires two listeners. The button click jumps to the top and resets the bar to its transparent
     * style. The scroll listener shows or hides the button and switches the bar style by estimated
     * offset.
     */
    public static void scrollToTop(RecyclerView bottonRecyclerView, View mScrollToTop, boolean hasHeader,
                                   View top, SlidingTabLayout tabLayout, ImageView search, ImageView topMask, int position) {
        //点击回到顶部
        mScrollToTop.setOnClickListener(view -> {

            if (position == 0) {
                AdPresenter.pvuvStatics(R.string.SCTOP_BUTTON);
            }

            bottonRecyclerView.scrollToPosition(0);
            // Hidden directly, because scrollToPosition may not deliver an onScrolled that would
            // hide it.
            mScrollToTop.setVisibility(View.INVISIBLE);
            top.setBackgroundColor(0);
            topMask.setVisibility(View.VISIBLE);
            search.setImageResource(R.mipmap.ic_search_white);
            tabLayout.setTextBold(0);
            tabLayout.setIndicatorColor(bottonRecyclerView.getContext().getResources().getColor(R.color.white));
            tabLayout.setTextSelectColor(0xFFFFFFFF);
            tabLayout.setTextUnselectColor(bottonRecyclerView.getContext().getResources().getColor(R.color.book_city_tab_unselect_color));
        });

        bottonRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 and then holds the last offset measured while position 0 was the first
            // visible item. It is the base added to the offset of rows further down.
            int mHeaderHeight = -1;

            // Estimates vertical offset by assuming every row is as tall as the first visible one.
            // With the cached value 600, first visible position 3, height 200 and top -50, it
            // returns 600 + 600 + 50 = 1250. With no child view it returns the cached value, which
            // may be -1.
            public int getScollYDistance(RecyclerView recyclerView) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                View firstVisiableChildView = layoutManager.findViewByPosition(position);
                if (firstVisiableChildView == null) {
                    return mHeaderHeight;
                }
                int itemHeight = firstVisiableChildView.getHeight();
                Log.d("wcy", "pos:" + position);

                // Here itemHeight * position is 0, so the result is just minus the header's top.
                // That value is cached before it is returned.
                if (position == 0 && hasHeader) {
                    mHeaderHeight = (itemHeight * position)
                            - firstVisiableChildView.getTop();
                    return (itemHeight * position) - firstVisiableChildView.getTop();
                }
                return mHeaderHeight + (itemHeight * position)
                        - firstVisiableChildView.getTop();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button appears once the estimate reaches one screen height.
                if (getScollYDistance(recyclerView) < DisplayUtils.getScreenHeight(recyclerView.getContext())) {
                    mScrollToTop.setVisibility(View.INVISIBLE);
                } else {
                    mScrollToTop.setVisibility(View.VISIBLE);
                }

                // Any positive offset gives an opaque white bar with dark text. Zero, or -1 before
                // any measurement, keeps the transparent bar with the mask.
                if (getScollYDistance(recyclerView) > 0) {
                    top.setBackgroundColor(0xFFFFFFFF);
                    topMask.setVisibility(View.GONE);
                    tabLayout.setIndicatorColor(bottonRecyclerView.getContext().getResources().getColor(R.color.theme));
                    tabLayout.setTextBold(1);
                    search.setImageResource(R.mipmap.ic_search);
                    tabLayout.setTextSelectColor(Color.parseColor("#333333"));
                    tabLayout.setTextUnselectColor(Color.parseColor("#999999"));
                } else {
                    topMask.setVisibility(View.VISIBLE);
                    top.setBackgroundColor(0);
                    search.setImageResource(R.mipmap.ic_search_white);
                    tabLayout.setTextBold(0);
                    tabLayout.setIndicatorColor(bottonRecyclerView.getContext().getResources().getColor(R.color.white));
                    tabLayout.setTextSelectColor(0xFFFFFFFF);
                    tabLayout.setTextUnselectColor(bottonRecyclerView.getContext().getResources().getColor(R.color.book_city_tab_unselect_color));
                }
                Log.d("wcy", "scrollY:" + bottonRecyclerView.getScrollY());
                Log.d("wcy", "dy:" + dy + "getScollYDistance:" + getScollYDistance(bottonRecyclerView));
            }
        });
    }

    @Override
    public int getScrollDistance() {
        return Utils.getRecyclerScrollDistance(mRecylerViewBottom);
    }

    /**
     * Maps an error code to an empty-layout status: CODE_NO_DATA gives 3, and every other code
     * gives 2. Status 2 is also what this class shows when there is no network. A null layout is
     * ignored.
     */
    public static void showEmptyByCode(int errno, EmptyLayout emptyLayout) {
        int status = 2;
        if (errno == BaseObserver.CODE_NO_DATA) {
            status = 3;
        }
        if (emptyLayout != null) {
            emptyLayout.setEmptyStatus(status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScrollEvent(ScrollEvent event) {
        if (event.type == 0 && mRecylerViewBottom != null) {
            mRecylerViewBottom.scrollToPosition(0);

            ((AdBookCityFragment)getParentFragment()).getTop().setBackgroundColor(0);
            ((AdBookCityFragment)getParentFragment()).getTopMask().setVisibility(View.VISIBLE);
            ((AdBookCityFragment)getParentFragment()).getSearch().setImageResource(R.mipmap.ic_search_white);
            SlidingTabLayout tabLayout =((AdBookCityFragment)getParentFragment()).getTabLayout();
            tabLayout.setTextBold(0);
            tabLayout.setIndicatorColor(getContext().getResources().getColor(R.color.white));
            tabLayout.setTextSelectColor(0xFFFFFFFF);
            tabLayout.setTextUnselectColor(getContext().getResources().getColor(R.color.book_city_tab_unselect_color));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdRefreshEvent(AdRefreshEvent event) {
        if (mTopAdapter != null) {
            mTopAdapter.reset();
        }
    }

}
