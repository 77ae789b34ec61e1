/*
 * Tracks the visible height of an activity's window on every global layout of its decor view. A
 * drop of more than 200 pixels is reported as the keyboard showing, and a rise of more than 200 as
 * it hiding. The constructor registers the layout listener, and detachView removes it and drops
 * the callback.
 */
package com.renmelio.personal.fastread.doudou.module.personal.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 通过窗口可见高度的变化判断软键盘弹出与收起
 */
public class SoftKeyBoardListener {
    /**
     * 可见高度变化超过这个值才算键盘弹出或收起
     */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private View mRootView;
    /**
     * The baseline height that changes are measured against; 0 means no layout has been seen yet.
     */
    private int mVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // The first layout only records a baseline and reports nothing.
            if (mVisibleHeight == 0) {
                mVisibleHeight = visibleHeight;
                return;
            }
            // Changes of 200 or less keep the old baseline, so small shifts add up until one
            // passes the threshold. For example, going from 1800 to 1700 reports nothing, then
            // reaching 1000 reports a show of 800.
            if (mVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (mListener != null) {
                    mListener.keyBoardShow(mVisibleHeight - visibleHeight);
                }
                // The baseline moves even when no listener is set, so a listener added later
                // measures from the current state.
                mVisibleHeight = visibleHeight;
            } else if (visibleHeight - mVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                if (mListener != null) {
                    mListener.keyBoardHide(visibleHeight - mVisibleHeight);
                }
                mVisibleHeight = visibleHeight;
            }
        }
    };

    public SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        mListener = listener;
    }

    public void detachView() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mListener = null;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
