/*
 * Turns reader pages by drawing two bitmaps, the current page and the page being turned to, while
 * a drag or a scroller animation moves a touch point. onTouchEvent or autoTurn picks a direction
 * through beginTurn, which asks the OnPageChangeListener whether that page exists. startAnim then
 * drives the touch point to getTarget's end point, with step reposting itself about every 16 ms.
 * finishAnim ends each turn with either pageCancel or a bitmap swap followed by pageFinish.
 * Subclasses differ only in getTarget, drawMove and, for NonePageAnim, startAnim; create picks one
 * from the PageMode.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;

/**
 * 翻页动画：当前页画在 mCurBitmap，要翻到的页画在 mNextBitmap，翻完后两张位图交换
 */
abstract class PageAnimation {

    enum Direction {
        NONE, NEXT, PRE
    }

    interface OnPageChangeListener {
        boolean hasPrev();

        boolean hasNext();

        void pageCancel();

        void pageFinish();
    }

    // ThemeManager 里页面位图的 key
    private static final int CUR_BITMAP_KEY = 0;
    private static final int NEXT_BITMAP_KEY = 1;
    /**
     * Milliseconds for a turn that covers the full view width; shorter moves are scaled down in
     * startAnim.
     */
    private static final int ANIM_DURATION = 400;

    protected final View mView;
    protected final int mViewWidth;
    protected final int mViewHeight;
    private final OnPageChangeListener mListener;
    private final Scroller mScroller;
    private final int mTouchSlop;

    protected Bitmap mCurBitmap;
    protected Bitmap mNextBitmap;
    /**
     * NONE means no turn is in progress; finishAnim, abortAnim, draw and getOffset all branch on
     * it.
     */
    protected Direction mDirection = Direction.NONE;
    protected float mStartX;
    protected float mStartY;
    /**
     * Current point of the turn: the finger while dragging, the scroller's position while
     * animating.
     */
    protected float mTouchX;
    protected float mTouchY;
    /**
     * True when the turn should roll back to the current page instead of completing.
     */
    protected boolean isCancel;

    private float mLastX;
    private boolean isMove;
    /**
     * Set when a drag started toward a missing page; the rest of that gesture is ignored until the
     * next ACTION_DOWN.
     */
    private boolean noTurn;
    private boolean isRunning;// 正在拖动或动画中
    /**
     * True only while the scroller drives the touch point, unlike isRunning, which also covers
     * dragging.
     */
    private boolean isAnimating;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    PageAnimation(int width, int height, View view, OnPageChangeListener listener) {
        mViewWidth = width;
        mViewHeight = height;
        mView = view;
        mListener = listener;
        mScroller = new Scroller(view.getContext(), new LinearInterpolator());
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mCurBitmap = obtainBitmap(CUR_BITMAP_KEY, width, height);
        mNextBitmap = obtainBitmap(NEXT_BITMAP_KEY, width, height);
    }

    static PageAnimation create(PageMode pageMode, int width, int height, View view, OnPageChangeListener listener) {
        switch (pageMode) {
            case SIMULATION:
                return new SimulationPageAnim(width, height, view, listener);
            case COVER:
                return new CoverPageAnim(width, height, view, listener);
            case SLIDE:
                return new SlidePageAnim(width, height, view, listener);
            default:
                return new NonePageAnim(width, height, view, listener);
        }
    }

    private static Bitmap obtainBitmap(int key, int width, int height) {
        Bitmap bitmap = ThemeManager.getBitmap(key);
        // A cached bitmap at least as large as the view is reused; a smaller one is replaced by a
        // new RGB_565 bitmap, stored back under the same key.
        if (bitmap.getWidth() < width || bitmap.getHeight() < height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ThemeManager.sLruCache.put(key, bitmap);
        }
        return bitmap;
    }

    Bitmap getCurBitmap() {
        return mCurBitmap;
    }

    Bitmap getNextBitmap() {
        return mNextBitmap;
    }

    boolean isRunning() {
        return isRunning;
    }

    protected void setTouchPoint(float x, float y) {
        mTouchX = x;
        mTouchY = y;
    }

    void onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                mLastX = x;
                setTouchPoint(x, y);
                isMove = false;
                noTurn = false;
                isCancel = false;
                mDirection = Direction.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMove) {
                    // Once the finger leaves the touch slop on either axis, the gesture counts as
                    // a drag for the rest of it.
                    isMove = Math.abs(mStartX - x) > mTouchSlop || Math.abs(mStartY - y) > mTouchSlop;
                }
                if (!isMove || noTurn) {
                    break;
                }
                if (mDirection == Direction.NONE) {
                    // The direction is fixed on the first drag move: moving left of the start
                    // point turns forward, otherwise the turn goes back.
                    if (!beginTurn(x < mStartX ? Direction.NEXT : Direction.PRE)) {
                        noTurn = true;
                        break;
                    }
                }
                // 往回拖表示取消
                if (x != mLastX) {
                    // The latest horizontal motion decides: for NEXT a move right sets cancel and
                    // a move left clears it; an unchanged x keeps the previous choice.
                    isCancel = mDirection == Direction.NEXT ? x > mLastX : x < mLastX;
                }
                mLastX = x;
                setTouchPoint(x, y);
                isRunning = true;
                mView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (noTurn) {
                    break;
                }
                // A gesture that never left the touch slop is a tap. Example: in a 1080 px view a
                // tap at x 300 lies left of 540 and turns back; isCancel is cleared, so a tap
                // always completes its turn.
                if (!isMove) {
                    // 点击：左半边往前翻，右半边往后翻
                    if (!beginTurn(x < mViewWidth / 2f ? Direction.PRE : Direction.NEXT)) {
                        break;
                    }
                    isCancel = false;
                }
                if (mDirection != Direction.NONE) {
                    startAnim();
                }
                break;
        }
    }

    /**
     * 不经过手势翻一页
     */
    boolean autoTurn(Direction direction) {
        // A turn still in progress is finished first, so its callbacks fire before the new turn
        // starts.
        abortAnim();
        // Example: a forward turn in a 1080 px view puts the synthetic touch at x 972;
        // getHorizonTarget then sends it to -108, a full-width travel that takes 400 ms.
        mStartX = direction == Direction.NEXT ? mViewWidth * 0.9f : mViewWidth * 0.1f;
        mStartY = mViewHeight * 0.9f;
        mLastX = mStartX;
        setTouchPoint(mStartX, mStartY);
        isMove = false;
        isCancel = false;
        if (!beginTurn(direction)) {
            return false;
        }
        startAnim();
        return true;
    }

    private boolean beginTurn(Direction direction) {
        mDirection = direction;
        // The subclass hook runs before the listener is asked, so it also runs for a direction
        // that is then reset to NONE.
        onDirectionSet();
        boolean hasPage = direction == Direction.NEXT ? mListener.hasNext() : mListener.hasPrev();
        if (!hasPage) {
            mDirection = Direction.NONE;
        }
        return hasPage;
    }

    protected void onDirectionSet() {
    }

    /**
     * 动画终点的触摸点：翻完或取消
     */
    protected abstract float[] getTarget();

    protected void startAnim() {
        float[] target = getTarget();
        int dx = (int) (target[0] - mTouchX);
        int dy = (int) (target[1] - mTouchY);
        // The duration scales with horizontal distance and never drops below 100 ms; Math.max(1,
        // ...) guards a zero width. Example: dx -540 in a 1080 px view gives 400 * 540 / 1080 =
        // 200 ms.
        int duration = Math.max(100, ANIM_DURATION * Math.abs(dx) / Math.max(1, mViewWidth));
        mScroller.startScroll((int) mTouchX, (int) mTouchY, dx, dy, duration);
        isRunning = true;
        isAnimating = true;
        // Removing any pending step first keeps a single step chain running.
        mView.removeCallbacks(mStepRunnable);
        mView.post(mStepRunnable);
        mView.invalidate();
    }

    private void step() {
        // A step posted before clear or finishAnim does nothing once this flag is off.
        if (!isAnimating) {
            return;
        }
        // computeScrollOffset moves the scroller to the current time, so the touch point follows
        // elapsed time rather than the number of steps.
        boolean hasMore = mScroller.computeScrollOffset();
        setTouchPoint(mScroller.getCurrX(), mScroller.getCurrY());
        if (!hasMore || mScroller.isFinished()) {
            finishAnim();
        } else {
            mView.invalidate();
            mView.postDelayed(mStepRunnable, 16);
        }
    }

    protected void finishAnim() {
        isAnimating = false;
        isRunning = false;
        mView.removeCallbacks(mStepRunnable);
        // The flags are cleared first; a turn with no direction ends without callbacks, and
        // resetting the direction before the callbacks keeps a second finish from reporting the
        // same turn again.
        if (mDirection == Direction.NONE) {
            return;
        }
        mDirection = Direction.NONE;
        if (isCancel) {
            mListener.pageCancel();
        } else {
            // The page drawn in mNextBitmap becomes current, and the old current bitmap is reused
            // as the next turn's target.
            Bitmap bitmap = mCurBitmap;
            mCurBitmap = mNextBitmap;
            mNextBitmap = bitmap;
            mListener.pageFinish();
        }
        mView.invalidate();
    }

    /**
     * 结束还没完成的翻页：动画直接到终点，拖动到一半的算取消
     */
    void abortAnim() {
        if (mDirection == Direction.NONE) {
            return;
        }
        // A turn halted mid-drag counts as cancelled; one already animating keeps its decided
        // outcome and jumps to its end.
        if (!isAnimating) {
            isCancel = true;
        }
        mScroller.abortAnimation();
        finishAnim();
    }

    /**
     * 停下动画，不回调
     */
    void clear() {
        // Unlike abortAnim, no listener callback runs and the bitmaps are not swapped.
        mScroller.abortAnimation();
        mView.removeCallbacks(mStepRunnable);
        isAnimating = false;
        isRunning = false;
        mDirection = Direction.NONE;
    }

    void draw(Canvas canvas) {
        // Outside a turn only the current page is drawn.
        if (isRunning && mDirection != Direction.NONE) {
            drawMove(canvas);
        } else {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
        }
    }

    protected abstract void drawMove(Canvas canvas);

    // 拖动的距离，往后翻为负，往前翻为正
    protected float getOffset() {
        // Example: width 1080, start x 900 and touch x 300 going NEXT give -600; dragging right of
        // the start clamps to 0.
        float dis = mTouchX - mStartX;
        if (mDirection == Direction.NEXT) {
            return Math.max(-mViewWidth, Math.min(0, dis));
        }
        return Math.max(0, Math.min(mViewWidth, dis));
    }

    protected float[] getHorizonTarget() {
        float x;
        // Cancelling returns to the start point, an offset of 0; completing travels one view
        // width, so getOffset reaches plus or minus the width. The y stays put, so there is no
        // vertical travel.
        if (isCancel) {
            x = mStartX;
        } else {
            x = mDirection == Direction.NEXT ? mStartX - mViewWidth : mStartX + mViewWidth;
        }
        return new float[]{x, mTouchY};
    }

    /**
     * 覆盖：上面的页移走，露出下面的页
     */
    static class CoverPageAnim extends PageAnimation {
        /**
         * Gradient drawn 30 px wide along the moving page edge.
         */
        private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x66000000, 0x00000000});

        CoverPageAnim(int width, int height, View view, OnPageChangeListener listener) {
            super(width, height, view, listener);
        }

        @Override
        protected float[] getTarget() {
            return getHorizonTarget();
        }

        @Override
        protected void drawMove(Canvas canvas) {
            float dis = getOffset();
            if (mDirection == Direction.NEXT) {
                canvas.drawBitmap(mNextBitmap, 0, 0, null);
                canvas.drawBitmap(mCurBitmap, dis, 0, null);
                // The next page lies still underneath while the current page slides left; the
                // shadow begins at the current page's right edge, mViewWidth plus the negative
                // offset.
                drawShadow(canvas, (int) (mViewWidth + dis));
            } else {
                canvas.drawBitmap(mCurBitmap, 0, 0, null);
                // Turning back, the previous page held in mNextBitmap slides in from the left over
                // the still current page, with the shadow at its right edge.
                canvas.drawBitmap(mNextBitmap, dis - mViewWidth, 0, null);
                drawShadow(canvas, (int) dis);
            }
        }

        private void drawShadow(Canvas canvas, int left) {
            mShadow.setBounds(left, 0, left + 30, mViewHeight);
            mShadow.draw(canvas);
        }
    }

    /**
     * 平移：两页一起移动
     */
    static class SlidePageAnim extends PageAnimation {

        SlidePageAnim(int width, int height, View view, OnPageChangeListener listener) {
            super(width, height, view, listener);
        }

        @Override
        protected float[] getTarget() {
            return getHorizonTarget();
        }

        @Override
        protected void drawMove(Canvas canvas) {
            float dis = getOffset();
            if (mDirection == Direction.NEXT) {
                // The two pages stay edge to edge: the target page's left edge sits one width to
                // the right of the current page's left edge.
                canvas.drawBitmap(mCurBitmap, dis, 0, null);
                canvas.drawBitmap(mNextBitmap, dis + mViewWidth, 0, null);
            } else {
                // Turning back, the previous page sits one width to the left of the current page.
                canvas.drawBitmap(mNextBitmap, dis - mViewWidth, 0, null);
                canvas.drawBitmap(mCurBitmap, dis, 0, null);
            }
        }
    }

    /**
     * 无动画：抬手直接换页
     */
    static class NonePageAnim extends PageAnimation {

        NonePageAnim(int width, int height, View view, OnPageChangeListener listener) {
            super(width, height, view, listener);
        }

        @Override
        protected float[] getTarget() {
            return getHorizonTarget();
        }

        @Override
        protected void startAnim() {
            // No scroller is used: release finishes the turn at once, completing or cancelling
            // according to isCancel.
            finishAnim();
        }

        @Override
        protected void drawMove(Canvas canvas) {
            // A drag shows no movement; only the current page is drawn until the turn finishes.
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
        }
    }
}
