/*
 * Shows the selected book list for one sex inside AdBookCityFragment's pager, male when the sex
 * argument is 1. Pull-down refresh, the empty layout's retry and updateViews all reload the header
 * and call refreshSexSelectedInfos. Its presenter result comes back through showContent or
 * showError. Pulling up past the end loads nothing more; instead it jumps the parent to the
 * opposite sex tab and posts a ScrollEvent so that page scrolls to its top. The fragment registers
 * with EventBus in onCreateView, unregisters in onDestroyView, and reacts to scroll and ad refresh
 * events.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.event.ScrollEvent;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.SelectedTopAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedHeaderLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.MaleOrFemaleFooter;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BookCityCallListener lets the parent ask for the scroll distance; ContentView lets
 * BookCityPresenter deliver the list.
 */
public class AdMaleOrFemaleFragment extends BaseFragment implements BookCityCallListener, ContentView<BaseResult<List<SelectedBean>>> {
    public static final String TYPE_SEX = "sex";
    int mType = 1; //1.男 2.女
    TwinklingRefreshLayout mSwipeRefresh;
    EmptyLayout mEmptyLayout;
    RecyclerView mRecylerViewBottom;
    SelectedTopAdapter mAdapter;
    /**
     * Backing list handed to the adapter in init.
     */
    List<SelectedBean> mSelectedBeans = new ArrayList<>();
    AdSelectedHeaderLayout mHeaderLayout;
    ImageView mScrollToTop;
    BookCityPresenter mPresenter;
    MaleOrFemaleFooter mFooter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; the view is set again in onCreateView because
        // onDestroyView detaches it.
        mPresenter = new BookCityPresenter(lifeCyclerSubject);
        mPresenter.setMvpView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_layout, null);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecylerViewBottom = view.findViewById(R.id.recyler_view_bottom);
        mScrollToTop = view.findViewById(R.id.scroll_to_top);
        mPresenter.setMvpView(this);
        // Registered once per view and unregistered in onDestroyView; EventBus rejects a second
        // registration of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        init();
        return view;
    }

    private void parseArguments() {
        if (getArguments() == null)
            return;
        Bundle bundle = getArguments();
        // A missing sex key yields 0, which refreshSexSelectedInfos and the pull-up jump treat
        // like the female case because they only test for 1.
        mType = bundle.getInt(TYPE_SEX);
    }

    public static AdMaleOrFemaleFragment newInstance(int type) {
        AdMaleOrFemaleFragment f = new AdMaleOrFemaleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_SEX, type);
        f.setArguments(bundle);
        return f;
    }

    private void init() {
        // Must come first, because the adapter and the header are built with mType.
        parseArguments();
        mFooter = new MaleOrFemaleFooter(getActivity());
        mAdapter = new SelectedTopAdapter(getActivity(), mSelectedBeans, mType);
        mHeaderLayout = new AdSelectedHeaderLayout(getActivity(), mType);
      mAdapter.addHeaderView(mHeaderLayout);
        // The footer acts as a prompt for jumping to the other sex tab rather than as a load-more
        // indicator.
        SwipeRefreshHelper.initTwinklingRefresh(mSwipeRefresh, mFooter, new RefreshListenerAdapter() {
            @Override
            public void onPullingUp(TwinklingRefreshLayout refreshLayout, float fraction) {
                super.onPullingUp(refreshLayout, fraction);
                Log.d("wcy", "onPullingUp, fraction:" + fraction);
                // The tip switches at a pull fraction of 1.2 in either direction, e.g. 0.8 asks to
                // keep pulling and 1.5 asks to release.
                if(Math.abs(fraction) < 1.2){
                    mFooter.setTip( mType == 1 ? "上拉跳转到女频":"上拉跳转到男频");
                }else{
                    mFooter.setTip( mType == 1 ? "松手跳转到女频":"松手跳转到男频");
                }
            }

            @Override
            public void onPullUpReleasing(TwinklingRefreshLayout refreshLayout, float fraction) {
                super.onPullUpReleasing(refreshLayout, fraction);
                Log.d("wcy", "onPullUpReleasing fraction:" + fraction);
                mFooter.setTip( mType == 1 ? "松手跳转到女频":"松手跳转到男频");
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // After 500 ms the load-more state ends and the tip resets. A male page (type 1)
                // then switches the parent to tab 2 and posts ScrollEvent type 2, which the female
                // page matches against its own mType before scrolling to position 0. A female page
                // goes to tab 1 the same way.
                refreshLayout.postDelayed(() -> {
                    int tab = mType == 1 ? AdBookCityFragment.TYPE_TAB_FEMALE : AdBookCityFragment.TYPE_TAB_MALE;
                    refreshLayout.finishLoadmore();
                    mFooter.setTip( mType == 1 ? "上拉跳转到女频":"上拉跳转到男频");
                    // The delayed task can run after the fragment is detached, when there is no
                    // parent to switch.
                    if (getParentFragment() == null) {
                        return;
                    }
                    ((AdBookCityFragment) getParentFragment()).switchTab(tab);
                    ScrollEvent scrollEvent = new ScrollEvent();
                    scrollEvent.type = tab;
                    EventBus.getDefault().post(scrollEvent);
                }, 500);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Header and list reload together, both here and on retry.
                mHeaderLayout.refresh();
                refreshSexSelectedInfos();
            }
        });

        mEmptyLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                mHeaderLayout.refresh();
                refreshSexSelectedInfos();
            }
        });

        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecylerViewBottom, mAdapter);

        // Casts the parent without a check, so this page must be a child of AdBookCityFragment.
        // The parent's views exist by then because it builds its pages after finding them.
        AdSelectedFragment.scrollToTop(mRecylerViewBottom, mScrollToTop, true, ((AdBookCityFragment) getParentFragment()).getTop(), ((AdBookCityFragment) getParentFragment()).getTabLayout(),
                ((AdBookCityFragment) getParentFragment()).getSearch(), ((AdBookCityFragment) getParentFragment()).getTopMask(), mType
        );
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Status 1 is set before reloading; dismissLoading hides the layout on any result, and
        // showError sets status 2 when offline.
        mEmptyLayout.setEmptyStatus(1);
        mHeaderLayout.refresh();
        refreshSexSelectedInfos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    final void refreshSexSelectedInfos() {
        // Resets the adapter before the request, then picks the presenter call by mType; any mType
        // other than 1 takes the female one.
        mAdapter.reset();
        if (mType == 1) {
            mPresenter.getMaleSelectedInfos();
        } else {
            mPresenter.getFemaleSelectedInfos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView's registration, stops a refresh in progress, clears the adapter and
        // detaches the presenter.
        EventBus.getDefault().unregister(this);
        if (mSwipeRefresh != null) {
            mSwipeRefresh.finishRefreshing();
        }
        mAdapter.clear();
        mPresenter.detachView();
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    public void showContent(BaseResult<List<SelectedBean>> content) {
        // Replaces the adapter data with content.result.data, so content.result must be non-null,
        // then ends the refresh state and hides the empty layout.
        DisplayUtils.visible(mRecylerViewBottom);
        mAdapter.setDatas(content.result.data);
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        dismissLoading();
    }

    @Override
    public void showError(int code, String msg) {
        // Always ends the refresh; the empty layout shows status 2 only when the network is
        // unavailable and otherwise stays hidden.
        dismissLoading();
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        if (!NetUtils.isNetworkAvailable(getActivity()) && mEmptyLayout != null) {
            mEmptyLayout.setEmptyStatus(2);
        }
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public int getScrollDistance() {
        return Utils.getRecyclerScrollDistance(mRecylerViewBottom);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScrollEvent(ScrollEvent event) {
        // Scrolls to the top only for events carrying this page's own type, such as the one posted
        // by the other sex page's pull-up jump.
        if (event.type == mType && mRecylerViewBottom != null) {
            mRecylerViewBottom.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdRefreshEvent(AdRefreshEvent event) {
        // Resets the adapter whenever an ad refresh event is posted while the page is registered.
        if (mAdapter != null) {
            mAdapter.reset();
        }
    }
}
