/*
 * Draws the curl turn as a flat fold whose line is the perpendicular bisector between the dragged
 * corner and the touch point. drawFold paints the top page, then clips to the part of the page on
 * the corner side of that line to show the page underneath with a shadow. It then mirrors the same
 * region across the line to draw the top page's back through a lightened paint. onDirectionSet
 * picks the corner and whether the fold stays vertical. getTarget returns where the drag ends:
 * past the left edge for a finished forward turn, or back at the right edge on cancel.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

/**
 * 仿真翻页：页角被拉到触摸点，折线是页角和触摸点连线的垂直平分线。
 * 折线靠页角一侧露出下面的页，翻起的部分沿折线翻到另一侧，画成淡色的页背面
 */
class SimulationPageAnim extends PageAnimation {

    private static final int SHADOW_WIDTH = 30;

    private float mCornerY;// 被拉起的页角（右上或右下）
    private boolean isStraight;// 竖直折线：从页面中间拉动时

    private final Path mRegionPath = new Path();
    private final Path mBackPath = new Path();
    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SimulationPageAnim(int width, int height, View view, OnPageChangeListener listener) {
        super(width, height, view, listener);
        // Each RGB channel becomes 0.6c+90, so 0 becomes 90 and 255 becomes 243, with alpha
        // unchanged; the back side looks faded.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                0.6f, 0, 0, 0, 90,
                0, 0.6f, 0, 0, 90,
                0, 0, 0.6f, 0, 90,
                0, 0, 0, 1, 0});
        mBackPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    protected void onDirectionSet() {
        // Backward turns and presses in the middle third use the bottom corner with y locked to
        // it, so the fold stays vertical; for example, with a height of 1800, a start at y 700 is
        // straight.
        if (mDirection == Direction.PRE || (mStartY > mViewHeight / 3f && mStartY < mViewHeight * 2 / 3f)) {
            isStraight = true;
            mCornerY = mViewHeight;
        } else {
            isStraight = false;
            // A press in the upper third pulls the top corner and one in the lower third pulls the
            // bottom corner.
            mCornerY = mStartY <= mViewHeight / 3f ? 0 : mViewHeight;
        }
    }

    @Override
    protected float[] getTarget() {
        if (mDirection == Direction.NEXT) {
            // With x at -width the fold midpoint sits at x 0 and the whole lower page shows; with
            // x at width the touch is on the corner and nothing is folded.
            return new float[]{isCancel ? mViewWidth : -mViewWidth, mCornerY};
        }
        return getHorizonTarget();
    }

    @Override
    protected void drawMove(Canvas canvas) {
        if (mDirection == Direction.NEXT) {
            // The touch is clamped to the same range of -width to width that getTarget uses.
            float x = Math.max(-mViewWidth, Math.min(mViewWidth, mTouchX));
            // A straight fold ignores vertical finger movement.
            float y = isStraight ? mCornerY : mTouchY;
            drawFold(canvas, mCurBitmap, mNextBitmap, x, y);
        } else {
            // 往前翻：上一页从左边翻回来，折线随拖动距离从左往右移
            float x = -mViewWidth + 2 * getOffset();
            drawFold(canvas, mNextBitmap, mCurBitmap, x, mCornerY);
        }
    }

    /**
     * @param over  被翻起的页
     * @param under 露出来的页
     */
    private void drawFold(Canvas canvas, Bitmap over, Bitmap under, float touchX, float touchY) {
        canvas.drawBitmap(over, 0, 0, null);
        float nx = mViewWidth - touchX;
        float ny = mCornerY - touchY;
        float length = (float) Math.sqrt(nx * nx + ny * ny);
        // A touch within 1 px of the corner means nothing is folded; returning here also avoids
        // dividing by a zero length.
        if (length < 1f) {
            return;
        }
        // The unit normal points from the touch point toward the corner, which is the side
        // buildRegion keeps.
        float ux = nx / length;
        float uy = ny / length;
        // Example: with width 1000, the corner at (1000,1800) and the touch at (600,1800), u is
        // (1,0), the midpoint is (800,1800) and the region is the strip from x 800 to 1000.
        float mx = (mViewWidth + touchX) / 2;
        float my = (mCornerY + touchY) / 2;

        buildRegion(mx, my, ux, uy);
        if (mRegionPath.isEmpty()) {
            return;
        }

        // 露出的下一页和折线处的阴影
        canvas.save();
        canvas.clipPath(mRegionPath);
        canvas.drawBitmap(under, 0, 0, null);
        // The shadow is darkest on the fold line and fades out over SHADOW_WIDTH px toward the
        // corner.
        mShadowPaint.setShader(new LinearGradient(mx, my, mx + ux * SHADOW_WIDTH, my + uy * SHADOW_WIDTH,
                0x55000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadowPaint);
        canvas.restore();

        // 翻起部分的背面：沿折线镜像
        float d = mx * ux + my * uy;
        mMatrixValues[0] = 1 - 2 * ux * ux;
        mMatrixValues[1] = -2 * ux * uy;
        mMatrixValues[2] = 2 * d * ux;
        mMatrixValues[3] = -2 * ux * uy;
        mMatrixValues[4] = 1 - 2 * uy * uy;
        mMatrixValues[5] = 2 * d * uy;
        mMatrixValues[6] = 0;
        mMatrixValues[7] = 0;
        mMatrixValues[8] = 1;
        mMatrix.setValues(mMatrixValues);
        mBackPath.reset();
        // The mirrored region bounds where the back is drawn, which is exactly where the flipped
        // part lands.
        mRegionPath.transform(mMatrix, mBackPath);

        canvas.save();
        canvas.clipPath(mBackPath);
        // The matrix is concatenated after clipping, so the clip stays in screen space while the
        // bitmap is mirrored.
        canvas.concat(mMatrix);
        canvas.drawBitmap(over, 0, 0, mBackPaint);
        canvas.restore();
    }

    /**
     * 页面矩形在折线靠页角一侧的部分
     */
    private void buildRegion(float mx, float my, float ux, float uy) {
        // Corners in clockwise order, so consecutive entries form the four edges, including the
        // wrap-around from the last corner back to the first.
        float[] xs = {0, mViewWidth, mViewWidth, 0};
        float[] ys = {0, 0, mViewHeight, mViewHeight};
        mRegionPath.reset();
        boolean isFirst = true;
        for (int i = 0; i < 4; i++) {
            float ax = xs[i];
            float ay = ys[i];
            float bx = xs[(i + 1) % 4];
            float by = ys[(i + 1) % 4];
            // These are signed distances from the fold line, zero or positive on the corner side.
            float da = (ax - mx) * ux + (ay - my) * uy;
            float db = (bx - mx) * ux + (by - my) * uy;
            // Corners on the corner side are kept.
            if (da >= 0) {
                isFirst = addPoint(isFirst, ax, ay);
            }
            if ((da >= 0) != (db >= 0)) {
                // Where an edge crosses the line, the crossing point is added; for example, da
                // −800 and db 200 give t 0.8, which is x 800 on the top edge.
                float t = da / (da - db);
                isFirst = addPoint(isFirst, ax + (bx - ax) * t, ay + (by - ay) * t);
            }
        }
        // The path stays empty when no corner lies on the corner side, and drawFold then stops
        // after the top page.
        if (!isFirst) {
            mRegionPath.close();
        }
    }

    private boolean addPoint(boolean isFirst, float x, float y) {
        if (isFirst) {
            mRegionPath.moveTo(x, y);
        } else {
            mRegionPath.lineTo(x, y);
        }
        // Always returns false, so only the first point uses moveTo.
        return false;
    }
}
