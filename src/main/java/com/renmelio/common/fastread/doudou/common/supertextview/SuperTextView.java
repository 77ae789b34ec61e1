package com.renmelio.common.fastread.doudou.common.supertextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView drawn on a rounded shape with a fill (solid) and an outline (stroke). The corners are
 * half the view's height. With the default colors (0) it looks like a plain TextView.
 */
public class SuperTextView extends AppCompatTextView {
    private int mSolid;
    private int mStrokeColor;
    private float mStrokeWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSolid(int color) {
        mSolid = color;
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    /**
     * The width is in pixels; 0 draws no outline.
     */
    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2f;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        float corner = getHeight() / 2f;
        if (mSolid != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mSolid);
            canvas.drawRoundRect(mRect, corner, corner, mPaint);
        }
        if (mStrokeColor != 0 && mStrokeWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);
            canvas.drawRoundRect(mRect, corner, corner, mPaint);
        }
        super.onDraw(canvas);
    }
}
