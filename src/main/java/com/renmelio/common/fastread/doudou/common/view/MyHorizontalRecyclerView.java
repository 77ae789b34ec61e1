/*
 * Keeps horizontal drags inside this list. On touch-down it asks its ancestors not to intercept,
 * on each move it decides again from the distance travelled since touch-down, and on up or cancel
 * it hands the gesture back.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向列表: 横向拖动时不让外层的竖向列表和下拉刷新抢走事件
 */
public class MyHorizontalRecyclerView extends RecyclerView {
    private float mDownX;
    private float mDownY;

    public MyHorizontalRecyclerView(Context context) {
        super(context);
    }

    public MyHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Claims the gesture before its direction is known; the request travels up through
                // every ancestor ViewGroup.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 竖向移动更多时交还给外层
                boolean horizontal = Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY);
                // Ties count as horizontal: 30 px right and 10 down keeps the ancestors out, while
                // 10 right and 30 down lets them intercept.
                getParent().requestDisallowInterceptTouchEvent(horizontal);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
