/*
 * A horizontal container whose first child is a scrolling list. When that list can scroll no
 * further toward its end and the finger keeps dragging left, the container takes over the touch.
 * It then scrolls itself to reveal a vertical "more" label kept just past its right edge. Letting
 * go at the full pull distance calls the OnStartActivityListener, and any release snaps the
 * container back to 0. The label text switches between its prompt and its release prompt as the
 * pull reaches its maximum.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 横向列表容器：列表滑到最右后继续左拉，松手时打开“更多”（setOnStartActivity）
 */
public class CYStickyNavLayouts extends FrameLayout {
    private final TextView mMoreText;
    private final int mTouchSlop;
    /**
     * Maximum pull: 60 dp in pixels, which is 180 px at density 3. It is also the label's width
     * and its off-screen offset.
     */
    private final int mMaxPull;
    private OnStartActivityListener mListener;
    private float mDownX;
    private boolean mDragging;

    public CYStickyNavLayouts(Context context) {
        this(context, null);
    }

    public CYStickyNavLayouts(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxPull = (int) (60 * getResources().getDisplayMetrics().density);
        mMoreText = new TextView(context);
        mMoreText.setText("左滑查看更多");
        // One em wide, so the label text wraps one character per line and reads vertically.
        mMoreText.setEms(1);
        mMoreText.setTextColor(Color.parseColor("#999999"));
        mMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mMoreText.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation so the inflated list stays child 0. The label is placed at the end
        // and moved right by its own width, so it starts hidden and scrolling the container brings
        // it into view.
        LayoutParams lp = new LayoutParams(mMaxPull, LayoutParams.MATCH_PARENT, Gravity.END);
        addView(mMoreText, lp);
        mMoreText.setTranslationX(mMaxPull);
    }

    public void hideMoreText() {
        mMoreText.setVisibility(GONE);
    }

    public void setOnStartActivity(OnStartActivityListener listener) {
        mListener = listener;
    }

    private boolean contentCanScrollLeft() {
        View content = getChildAt(0);
        // canScrollHorizontally(1) is true while the list can still move toward its end; the
        // container only takes over once it cannot.
        return content != null && content != mMoreText && content.canScrollHorizontally(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture only for a leftward move beyond the touch slop with the list
                // at its end. mDownX is reset so the pull is measured from this point.
                if (mDownX - ev.getX() > mTouchSlop && !contentCanScrollLeft()) {
                    mDragging = true;
                    mDownX = ev.getX();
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
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The pull is half the finger distance, kept between 0 and mMaxPull. With mMaxPull
                // 180, a 300 px drag scrolls 150, and a 400 px drag gives 200, capped at 180,
                // which shows the release text.
                int pull = (int) Math.min(Math.max((mDownX - ev.getX()) / 2, 0), mMaxPull);
                scrollTo(pull, 0);
                mMoreText.setText(pull >= mMaxPull ? "释放查看更多" : "左滑查看更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before resetting the scroll. A cancel that arrives at full pull also opens.
                boolean open = getScrollX() >= mMaxPull;
                scrollTo(0, 0);
                mMoreText.setText("左滑查看更多");
                mDragging = false;
                if (open && mListener != null) {
                    mListener.onStartActivity();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnStartActivityListener {
        void onStartActivity();
    }
}
