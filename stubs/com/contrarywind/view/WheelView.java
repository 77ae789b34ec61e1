// Stand-in for WheelView (Android-PickerView): shows five rows of the adapter's items around the
// current one, which is drawn dark between two lines. Dragging turns the wheel; on release it
// settles on the nearest item. With setCyclic(true) the ends wrap round.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

/**
 * Draws a flat column of rows from the adapter around a fractional position that dragging moves
 * and release rounds; unlike the Android-PickerView WheelView, this stub has no fling, no animated
 * settle and no item-selected listener, and it ignores the XML attributes that widget reads.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final float mItemHeight;
    private WheelAdapter mAdapter;
    private boolean mCyclic = true;
    /** position of the wheel in items; the current item is the nearest whole number */
    private float mPosition;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(18 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFD5D5D5);
        mLinePaint.setStrokeWidth(density);
        mItemHeight = 40 * density;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        clampPosition();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        clampPosition();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        mPosition = currentItem;
        clampPosition();
        invalidate();
    }

    public int getCurrentItem() {
        return wrap(Math.round(mPosition));
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = count();
        if (count == 0) {
            return 0;
        }
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void clampPosition() {
        int count = count();
        if (!mCyclic && count > 0) {
            mPosition = Math.max(0, Math.min(mPosition, count - 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        int count = count();
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor(mPosition) - VISIBLE_ITEMS / 2 - 1;
        for (int k = first; k <= first + VISIBLE_ITEMS + 2; k++) {
            if (!mCyclic && (k < 0 || k >= count)) {
                continue;
            }
            float y = centerY + (k - mPosition) * mItemHeight;
            boolean current = Math.abs(k - mPosition) < 0.5f;
            mTextPaint.setColor(current ? 0xFF2A2A2A : 0xFFAAAAAA);
            Object item = mAdapter.getItem(wrap(k));
            float baseline = y - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            // Items are labelled with String.valueOf, not with the picker text that the library
            // takes from IPickerViewData items.
            canvas.drawText(String.valueOf(item), getWidth() / 2f, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mPosition -= (event.getY() - mLastY) / mItemHeight;
                mLastY = event.getY();
                clampPosition();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The position snaps to the nearest item at once, where the library scrolls there
                // with an animation.
                mPosition = Math.round(mPosition);
                clampPosition();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
