/*
 * Hosts the reading page: a PageAnimation draws page bitmaps, and a lazily created NetPageLoader
 * renders pages into those bitmaps. Touches go first to the TouchListener, which may veto a
 * gesture. Taps in the middle area go to center(), and everything else is forwarded to the
 * animation. The animation asks back through mPageAnimListener whether a previous or next page
 * exists, and the loader then draws that page into the animation's next bitmap. The animation and
 * the loader's display size both depend on the view size, so onSizeChanged rebuilds and resizes
 * them.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 阅读页面：显示 PageLoader 画好的页，点两边或滑动翻页，点中间回调 center
 */
public class PageView extends View {

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Where the current gesture started and whether it has moved past mTouchSlop; a gesture that
     * never does is treated as a tap on release.
     */
    private int mStartX;
    private int mStartY;
    private boolean isMove;
    /**
     * Decided once per gesture at ACTION_DOWN; while false, every later event of that gesture is
     * swallowed.
     */
    private boolean canTouch = true;
    private RectF mCenterRect;
    private int mTouchSlop;

    private int mBgColor = 0xFFE8D8B5;
    private PageMode mPageMode = PageMode.SIMULATION;
    private PageAnimation mPageAnim;
    private TouchListener mTouchListener;
    private PageLoader mPageLoader;

    /**
     * Callback the animation calls into: pageCancel informs both the touch listener and the
     * loader, and pageFinish informs only the loader.
     */
    private final PageAnimation.OnPageChangeListener mPageAnimListener = new PageAnimation.OnPageChangeListener() {
        @Override
        public boolean hasPrev() {
            return hasPrevPage();
        }

        @Override
        public boolean hasNext() {
            return hasNextPage();
        }

        @Override
        public void pageCancel() {
            if (mTouchListener != null) {
                mTouchListener.cancel();
            }
            if (mPageLoader != null) {
                mPageLoader.pageCancel();
            }
        }

        @Override
        public void pageFinish() {
            if (mPageLoader != null) {
                mPageLoader.turnFinish();
            }
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // 中间区域：点击呼出菜单
        mCenterRect = new RectF(mViewWidth / 5f, mViewHeight / 3f, mViewWidth * 4 / 5f, mViewHeight * 2 / 3f);
        // Recreates the animation at the new size; before the first layout, setPageMode could only
        // store the mode.
        setPageMode(mPageMode);
        if (mPageLoader != null) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    /**
     * 换翻页动画，新的动画从 ThemeManager 取页面位图
     */
    void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        // The mode is stored before this check, so a mode set before layout is applied here later,
        // by onSizeChanged.
        if (mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        if (mPageAnim != null) {
            // The old animation is cleared before it is replaced.
            mPageAnim.clear();
        }
        mPageAnim = PageAnimation.create(mPageMode, mViewWidth, mViewHeight, this, mPageAnimListener);
    }

    void setBgColor(int color) {
        mBgColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted first, so any area the animation leaves undrawn shows this
        // colour.
        canvas.drawColor(mBgColor);
        if (mPageAnim != null) {
            mPageAnim.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is ignored; returning true for every event keeps the rest of the
        // gesture coming to this view.
        super.onTouchEvent(event);
        // Until the loader exists and the first layout has built an animation, touches are
        // consumed and ignored.
        if (mPageAnim == null || mPageLoader == null) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // With no listener, touching is always allowed.
                canTouch = mTouchListener == null || mTouchListener.onTouch();
                if (!canTouch) {
                    return true;
                }
                // A new press stops any turn still animating before the press reaches the
                // animation.
                mPageAnim.abortAnim();
                mPageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canTouch) {
                    return true;
                }
                if (!isMove) {
                    // Once true it stays true for the whole gesture; for example, with a slop of
                    // 16, a drag of 20 px along either axis counts as a move.
                    isMove = Math.abs(mStartX - x) > mTouchSlop || Math.abs(mStartY - y) > mTouchSlop;
                }
                mPageAnim.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!canTouch) {
                    return true;
                }
                if (!isMove) {
                    // A cancelled tap is dropped; it neither turns the page nor opens the menu.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    if (mCenterRect != null && mCenterRect.contains(x, y)) {
                        if (mTouchListener != null) {
                            mTouchListener.center();
                        }
                        return true;
                    }
                }
                // Reached by drags and by taps outside the centre rect; the animation decides what
                // the event does.
                mPageAnim.onTouchEvent(event);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPageAnim != null) {
            mPageAnim.clear();
        }
    }

    private boolean hasPrevPage() {
        if (mTouchListener != null) {
            // The listener hears the attempt before the loader reports whether a previous page
            // exists, so it is also told about attempts that fail.
            mTouchListener.prePage();
        }
        boolean hasPrev = mPageLoader.prev();
        if (hasPrev) {
            // On success the target page is drawn into the animation's next bitmap, which the turn
            // then reveals.
            mPageLoader.drawPage(mPageAnim.getNextBitmap(), false);
        }
        return hasPrev;
    }

    private boolean hasNextPage() {
        if (mTouchListener != null) {
            mTouchListener.nextPage();
        }
        boolean hasNext = mPageLoader.next();
        if (hasNext) {
            mPageLoader.drawPage(mPageAnim.getNextBitmap(), false);
        }
        return hasNext;
    }

    /**
     * 不经过手势翻到上一页（音量键）
     */
    boolean autoPrevPage() {
        // Returns false when there is no animation or loader; otherwise returns whatever autoTurn
        // reports.
        return mPageAnim != null && mPageLoader != null && mPageAnim.autoTurn(PageAnimation.Direction.PRE);
    }

    /**
     * 不经过手势翻到下一页（音量键）
     */
    boolean autoNextPage() {
        return mPageAnim != null && mPageLoader != null && mPageAnim.autoTurn(PageAnimation.Direction.NEXT);
    }

    /**
     * 重画当前页。isUpdate 为 true 时只是刷新电池和时间，翻页动画进行中就不画
     */
    void drawCurPage(boolean isUpdate) {
        if (mPageAnim == null || mPageLoader == null) {
            return;
        }
        // A battery or time refresh is skipped during a turn so that it does not repaint the
        // bitmap being animated.
        if (isUpdate && mPageAnim.isRunning()) {
            return;
        }
        if (!isUpdate) {
            // A full redraw clears the animation first, ending any turn in progress.
            mPageAnim.clear();
        }
        mPageLoader.drawPage(mPageAnim.getCurBitmap(), isUpdate);
        invalidate();
    }

    public PageLoader getPageLoader(String bookId) {
        // There is one loader per view; later calls return it whatever bookId they pass.
        if (mPageLoader != null) {
            return mPageLoader;
        }
        mPageLoader = new NetPageLoader(this, bookId);
        // If the view has not been measured yet, onSizeChanged passes the size later.
        if (mViewWidth != 0 && mViewHeight != 0) {
            mPageLoader.prepareDisplay(mViewWidth, mViewHeight);
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public interface TouchListener {
        /**
         * 按下时调用，返回 false 时这次触摸不翻页
         */
        boolean onTouch();

        /**
         * 点了中间
         */
        void center();

        /**
         * 翻页取消
         */
        void cancel();

        /**
         * 往后翻
         */
        void nextPage();

        /**
         * 往前翻
         */
        void prePage();
    }
}
