// Stand-in for TwinklingRefreshLayout: a FrameLayout around one content view (a list, or a view
// holding one). Pulling the content down at its top past the header height and letting go calls
// startRefresh(), pulling it up at its end past the bottom height calls startLoadMore(); these
// call the listener's onRefresh / onLoadMore and keep the content moved until
// finishRefreshing() / finishLoadmore(). Load-more is on by default, as refresh is. In pure
// scroll mode the content only springs back, with no refresh or load-more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The header is a fixed grey "正在刷新..." TextView, visible only while refreshing, and every move,
 * whether dragging, releasing or finishing, sets the content's translation at once; the real
 * library takes custom header views and animates these moves.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final int mTouchSlop;
    private final float mHeaderHeight;
    private final float mBottomHeight;
    private final TextView mHeader;
    private View mContent;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mPureScrollMode;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mDownY;
    private int mPullMode = NONE;
    private float mOffset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = 60 * density;
        mBottomHeight = 60 * density;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(Color.GRAY);
        mHeader.setText("正在刷新...");
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeaderHeight, Gravity.TOP));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setBottomView(IBottomView bottomView) {
        if (mBottomView != null) {
            removeView(mBottomView.getView());
        }
        mBottomView = bottomView;
        if (bottomView != null) {
            View view = bottomView.getView();
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Only springs back when pulled: no refresh, no load-more. */
    public void setPureScrollModeOn() {
        mPureScrollMode = true;
        mEnableRefresh = false;
        mEnableLoadmore = false;
    }

    public void startRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoadingMore) {
            return;
        }
        mRefreshing = true;
        moveContent(mHeaderHeight);
        mHeader.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        moveContent(0);
    }

    public void startLoadMore() {
        if (!mEnableLoadmore || mLoadingMore || mRefreshing) {
            return;
        }
        mLoadingMore = true;
        moveContent(-mBottomHeight);
        if (mBottomView != null) {
            mBottomView.getView().setVisibility(VISIBLE);
            mBottomView.startAnim(mBottomHeight, mBottomHeight);
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        mLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.onFinish();
            mBottomView.reset();
            mBottomView.getView().setVisibility(GONE);
        }
        moveContent(0);
    }

    // ---- dragging ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View target = scrollTarget();
                if (target == null || mRefreshing || mLoadingMore) {
                    break;
                }
                if (dy > mTouchSlop && (mEnableRefresh || mPureScrollMode) && !target.canScrollVertically(-1)) {
                    mPullMode = PULL_DOWN;
                    mDownY = ev.getY();
                    return true;
                }
                if (dy < -mTouchSlop && (mEnableLoadmore || mPureScrollMode) && !target.canScrollVertically(1)) {
                    mPullMode = PULL_UP;
                    mDownY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullMode == NONE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = (ev.getY() - mDownY) / 2;
                // Pulling down only moves the content here; unlike the real library, no listener
                // hears the pull-down progress or its release.
                if (mPullMode == PULL_DOWN) {
                    offset = Math.max(0, Math.min(offset, mHeaderHeight * 2));
                } else {
                    offset = Math.min(0, Math.max(offset, -mBottomHeight * 2));
                }
                moveContent(offset);
                if (mPullMode == PULL_UP && !mPureScrollMode) {
                    float fraction = -offset / mBottomHeight;
                    if (mBottomView != null) {
                        mBottomView.getView().setVisibility(VISIBLE);
                        mBottomView.onPullingUp(fraction, mBottomHeight * 2, mBottomHeight);
                    }
                    if (mListener != null) {
                        mListener.onPullingUp(this, fraction);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                mPullMode = NONE;
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        if (mPullMode == PULL_DOWN && up && mEnableRefresh && mOffset >= mHeaderHeight) {
            startRefresh();
            return;
        }
        if (mPullMode == PULL_UP && up && mEnableLoadmore && -mOffset >= mBottomHeight) {
            float fraction = -mOffset / mBottomHeight;
            if (mBottomView != null) {
                mBottomView.onPullReleasing(fraction, mBottomHeight * 2, mBottomHeight);
            }
            if (mListener != null) {
                mListener.onPullUpReleasing(this, fraction);
            }
            startLoadMore();
            return;
        }
        if (mBottomView != null && mPullMode == PULL_UP) {
            mBottomView.reset();
            mBottomView.getView().setVisibility(GONE);
        }
        moveContent(0);
    }

    private void moveContent(float offset) {
        mOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    /** The first child that is neither the header nor the bottom view. */
    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeader && (mBottomView == null || child != mBottomView.getView())) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    /** The view whose scroll position decides whether a pull starts. */
    private View scrollTarget() {
        View content = content();
        View list = findScrollable(content);
        return list != null ? list : content;
    }

    private static View findScrollable(View view) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof NestedScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
