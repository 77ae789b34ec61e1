// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout): swipe right to go back. The helper
// wraps the activity's window content in a layout that follows a rightward drag (from the left edge when
// only the edge is tracked), tells the Delegate how far it slid, and on release either finishes the swipe
// (past the threshold: onSwipeBackLayoutExecuted) or slides back (onSwipeBackLayoutCancel).
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class BGASwipeBackHelper {
    private static List<Class<? extends View>> sProblemViewClassList;

    private final Activity activity;
    private final Delegate delegate;
    private final SwipeBackLayout layout;

    /**
     * @param problemViewClassList views (e.g. horizontal scrollers) whose own drags must not start a
     *                             swipe; may be null
     */
    public static void init(Application application, List<Class<? extends View>> problemViewClassList) {
        sProblemViewClassList = problemViewClassList;
    }

    static List<Class<? extends View>> getProblemViewClassList() {
        return sProblemViewClassList;
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        this.layout = new SwipeBackLayout(activity, delegate);
        // The window content exists once the activity has set it up; wrap it then.
        new Handler(Looper.getMainLooper()).post(this::attach);
    }

    private void attach() {
        if (activity.isFinishing() || !delegate.isSupportSwipeBack() || layout.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        layout.swipeBackEnable = enable;
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyTrackingLeftEdge) {
        layout.onlyTrackingLeftEdge = onlyTrackingLeftEdge;
        return this;
    }

    /**
     * WeChat style moves the page below along with the swipe; this stand-in shows no page below (only
     * a dimmed strip), so the style changes nothing.
     */
    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int shadowResId) {
        layout.setShadowResId(shadowResId);
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean needShowShadow) {
        layout.needShowShadow = needShowShadow;
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean shadowAlphaGradient) {
        layout.shadowAlphaGradient = shadowAlphaGradient;
        return this;
    }

    /** @param threshold the part of the width (0..1) a released swipe must pass to go back */
    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        if (threshold > 0 && threshold < 1) {
            layout.threshold = threshold;
        }
        return this;
    }

    /** Whether the navigation bar overlaps the content; the swipe moves the whole window content either way. */
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    public boolean isSliding() {
        return layout.isSliding();
    }

    /** Goes back as a back key does: keyboard down, finish, the backward animation. */
    public void backward() {
        hideKeyboard();
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Finishes after a completed swipe; the page has already slid away, so no animation. */
    public void swipeBackward() {
        hideKeyboard();
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /** The animation of a page being opened; called right after startActivity. */
    public void executeForwardAnim() {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void hideKeyboard() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public interface Delegate {
        boolean isSupportSwipeBack();

        /** @param slideOffset how far the page slid, 0..1 */
        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }
}
