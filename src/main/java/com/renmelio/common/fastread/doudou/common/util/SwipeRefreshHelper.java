/*
 * Sets up pull-to-refresh on either TwinklingRefreshLayout or the support SwipeRefreshLayout,
 * wires the given callbacks, and ends the animations once loading is done. Each method does
 * nothing for a null layout. A refresh animation keeps running until the caller ends it with
 * swipeRefreshCompleted or controlRefresh.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * 下拉刷新(TwinklingRefreshLayout)的统一设置
 */
public class SwipeRefreshHelper {

    /**
     * 只开下拉刷新, 加载更多由列表的适配器负责
     */
    public static void init(TwinklingRefreshLayout refreshLayout, Runnable onRefresh) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                // The adapter's own onRefresh runs first, then the caller's Runnable if there is
                // one.
                super.onRefresh(layout);
                if (onRefresh != null) {
                    onRefresh.run();
                }
            }
        });
    }

    /**
     * 下拉刷新和上拉(用 footer 显示)都交给 listener
     */
    public static void initTwinklingRefresh(TwinklingRefreshLayout refreshLayout, IBottomView footer,
                                            RefreshListenerAdapter listener) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        // Without a footer, the layout keeps its current bottom view.
        if (footer != null) {
            refreshLayout.setBottomView(footer);
        }
        // The same listener receives both the pull-down refresh and the load-more callbacks.
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * 结束刷新和加载更多的动画; adapter 由调用方自己通知
     */
    public static void swipeRefreshCompleted(TwinklingRefreshLayout refreshLayout, RecyclerView.Adapter adapter) {
        if (refreshLayout == null) {
            return;
        }
        // Both animations end, whichever one was running.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

    /**
     * 系统下拉刷新(SwipeRefreshLayout)的设置
     */
    public static void init(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener onRefresh) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(onRefresh);
    }

    public static void swipeRefreshCompleted(SwipeRefreshLayout refreshLayout, RecyclerView.Adapter adapter) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    public static void controlRefresh(TwinklingRefreshLayout refreshLayout, boolean refreshing) {
        if (refreshLayout == null) {
            return;
        }
        if (refreshing) {
            refreshLayout.startRefresh();
        } else {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * 第一项在顶部时返回它的 top(>=0 表示已到顶部), 否则返回 -1
     */
    public static int getRecyclerTopVertical(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return 0;
        }
        View first = recyclerView.getChildAt(0);
        // Child 0 is the first view on screen; if it is not adapter position 0, the list is
        // scrolled past the top.
        if (recyclerView.getChildAdapterPosition(first) != 0) {
            return -1;
        }
        // Measured from inside the padding: with padding 16, a top of 16 gives 0, at the top, and
        // a top of 10 gives -6, partly scrolled, which like -1 reads as not at the top.
        return first.getTop() - recyclerView.getPaddingTop();
    }
}
