/*
 * Builds its content in code as a centred vertical box holding a title line and a status line
 * chosen from the book's stored attribute string. While it is attached, a repeating 3-second timer
 * shakes the title sideways whenever the layout is visible. The first press hides the layout and
 * is not consumed. destroy() stops the shaking, drops the label and removes the content.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.RxTimerUtils;

/**
 * 最后一页的提示：书已完结或正在更新，提示文字定时晃动；一碰就隐藏，触摸交给下面的阅读页
 */
public class LastPageLabelLayout extends FrameLayout {

    private static final long SHAKE_PERIOD = 3000;

    private TextView mLabel;

    public LastPageLabelLayout(Context context, String bookId) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundResource(R.drawable.bg_last_page_label);
        int padding = DisplayUtils.dip2px(context, 16);
        container.setPadding(padding, padding, padding, padding);

        mLabel = new TextView(context);
        mLabel.setText("已经是最后一页啦");
        mLabel.setTextSize(18);
        mLabel.setTextColor(getResources().getColor(R.color.last_page_label_text));
        container.addView(mLabel);

        TextView state = new TextView(context);
        // writing_process "0" 表示连载中
        String attribute = MMKVDefaultManager.getInstance().getBookAttribute(bookId);
        // A null attribute, or any value not starting with "0#", shows the finished text.
        boolean isSerial = attribute != null && attribute.startsWith("0#");
        state.setText(isSerial ? "作者正在努力更新中，敬请期待" : "本书已完结");
        state.setTextSize(14);
        state.setTextColor(getResources().getColor(R.color.last_page_label_text));
        state.setPadding(0, padding / 2, 0, 0);
        container.addView(state);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(container, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the press hides the layout; later events of the gesture do not come here.
            DisplayUtils.gone(this);
        }
        // Returning false on the press means this view takes no part in the gesture, so the parent
        // can offer the touch to the views beneath it.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startShake();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShake();
    }

    public void startShake() {
        // The timer handle is not kept here; stopShake relies on RxTimerUtils.cancel() to end it.
        RxTimerUtils.interval(SHAKE_PERIOD, number -> shake());
    }

    private void shake() {
        // Ticks do nothing while the layout is hidden, for example after a touch, or after destroy
        // has dropped the label.
        if (getVisibility() != VISIBLE || mLabel == null) {
            return;
        }
        // With CycleInterpolator(3), the label swings up to 6dp either side of its place, three
        // times within 500 ms.
        TranslateAnimation animation = new TranslateAnimation(0, DisplayUtils.dip2px(getContext(), 6), 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(3));
        animation.setRepeatCount(0);
        // Without fill-after the label returns to its original place after each shake.
        animation.setFillAfter(false);
        mLabel.startAnimation(animation);
    }

    public void stopShake() {
        RxTimerUtils.cancel();
        if (mLabel != null) {
            mLabel.clearAnimation();
        }
    }

    public void destroy() {
        stopShake();
        // Once the label is dropped, any further tick stops at the check in shake().
        mLabel = null;
        removeAllViews();
    }
}
