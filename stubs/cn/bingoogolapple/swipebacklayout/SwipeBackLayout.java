// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout): the layout that follows the swipe,
// used by BGASwipeBackHelper. Not part of the library's API.
package cn.bingoogolapple.swipebacklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Makes its first child follow a rightward drag and reports the progress to the delegate. A touch
 * is tracked only when swipe back is enabled, the delegate supports it, no settle animation is
 * running, the touch is within 24 dp of the left edge (when only that edge counts) and it is not
 * over a view of a listed problem class. A move past the touch slop, more sideways than vertical,
 * starts the drag; the page shifts by the drag distance, clamped to 0..width. On release, an up
 * past the threshold (0.3 unless set) slides the page out over 200 ms and then reports executed;
 * anything else slides it back and reports cancel.
 */
final class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_DP = 24;
    private static final int SHADOW_DP = 12;
    private static final long SETTLE_MS = 200;

    private final BGASwipeBackHelper.Delegate delegate;
    private final int touchSlop;
    private final int edgeSize;
    private final int shadowWidth;

    boolean swipeBackEnable = true;
    boolean onlyTrackingLeftEdge = true;
    boolean needShowShadow = true;
    boolean shadowAlphaGradient = true;
    float threshold = 0.3f;

    private Drawable shadow;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;
    private float offset;
    private ValueAnimator settle;

    SwipeBackLayout(Context context, BGASwipeBackHelper.Delegate delegate) {
        super(context);
        this.delegate = delegate;
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_DP * density);
        shadowWidth = (int) (SHADOW_DP * density);
        setWillNotDraw(false);
    }

    void setShadowResId(int shadowResId) {
        shadow = shadowResId == 0 ? null : ContextCompat.getDrawable(getContext(), shadowResId);
        invalidate();
    }

    boolean isSliding() {
        return dragging || (settle != null && settle.isRunning()) || offset > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = canTrack(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (dx > touchSlop && dx > Math.abs(dy)) {
                        dragging = true;
                        downX = ev.getX();
                        requestParentDisallowIntercept();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                if (!dragging && ev.getX() - downX > touchSlop) {
                    dragging = true;
                    downX = ev.getX();
                }
                if (dragging) {
                    slideTo(Math.max(0, Math.min(getWidth(), ev.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP
                            && getWidth() > 0 && offset / getWidth() >= threshold);
                }
                tracking = false;
                dragging = false;
                return true;
            default:
                return tracking;
        }
    }

    private boolean canTrack(MotionEvent ev) {
        if (!swipeBackEnable || !delegate.isSupportSwipeBack() || getChildCount() == 0
                || (settle != null && settle.isRunning())) {
            return false;
        }
        if (onlyTrackingLeftEdge && ev.getX() > edgeSize) {
            return false;
        }
        return !inProblemView(this, (int) ev.getX(), (int) ev.getY());
    }

    private boolean inProblemView(ViewGroup group, int x, int y) {
        List<Class<? extends View>> problems = BGASwipeBackHelper.getProblemViewClassList();
        if (problems == null || problems.isEmpty()) {
            return false;
        }
        Rect rect = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (!rect.contains(x, y)) {
                continue;
            }
            for (Class<? extends View> problem : problems) {
                if (problem.isInstance(child)) {
                    return true;
                }
            }
            if (child instanceof ViewGroup && inProblemView((ViewGroup) child, x - child.getLeft(), y - child.getTop())) {
                return true;
            }
        }
        return false;
    }

    private void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void slideTo(float newOffset) {
        offset = newOffset;
        getChildAt(0).setTranslationX(offset);
        invalidate();
        if (getWidth() > 0) {
            delegate.onSwipeBackLayoutSlide(offset / getWidth());
        }
    }

    private void release(final boolean executed) {
        float target = executed ? getWidth() : 0;
        settle = ValueAnimator.ofFloat(offset, target);
        settle.setDuration(SETTLE_MS);
        settle.addUpdateListener(animation -> slideTo((Float) animation.getAnimatedValue()));
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (executed) {
                    delegate.onSwipeBackLayoutExecuted();
                } else {
                    delegate.onSwipeBackLayoutCancel();
                }
            }
        });
        settle.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (offset > 0 && getWidth() > 0) {
            float fraction = offset / getWidth();
            // The uncovered part is dimmed, less the further the page has gone.
            int dimAlpha = (int) (0x99 * (1 - fraction));
            canvas.save();
            canvas.clipRect(0, 0, offset, getHeight());
            canvas.drawColor(Color.argb(dimAlpha, 0, 0, 0));
            canvas.restore();
        }
        super.dispatchDraw(canvas);
        if (offset > 0 && needShowShadow && shadow != null) {
            int left = (int) offset;
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            if (shadowAlphaGradient && getWidth() > 0) {
                shadow.setAlpha((int) (255 * (1 - offset / getWidth())));
            } else {
                shadow.setAlpha(255);
            }
            shadow.draw(canvas);
        }
    }
}
