/*
 * An overlay inflated from a fixed layout that shows either a loading view or a tip with an icon
 * and text. setEmptyStatus makes the overlay visible and picks the content: 1 shows loading, 2
 * shows the no-network tip and the retry button, and any other value shows the no-data tip. The
 * no-data text and icon can be replaced through setNoDataTip, and the retry button calls
 * OnRetryListener.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * Covers a list while it loads (status 1), after a network error (status 2, with a retry button)
 * or when there is nothing to show (status 3). hide() removes the cover.
 */
public class EmptyLayout extends FrameLayout {
    private static final int STATUS_LOADING = 1;
    /**
     * No constant exists for the no-data case; every status other than these two falls through to
     * it.
     */
    private static final int STATUS_NO_NET = 2;

    private View mLoading;
    private View mTipContainer;
    private ImageView mTipIcon;
    private TextView mTipText;
    private TextView mRetry;
    private CharSequence mNoDataTip;
    /**
     * Drawable resource id used for the no-data tip; it can be changed with setNoDataTip.
     */
    private int mNoDataIcon;
    private OnRetryListener mRetryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_empty_common, this, true);
        mLoading = findViewById(R.id.empty_loading);
        mTipContainer = findViewById(R.id.empty_tip_container);
        mTipIcon = findViewById(R.id.empty_tip_icon);
        mTipText = findViewById(R.id.empty_tip_text);
        mRetry = findViewById(R.id.empty_retry);
        mNoDataTip = context.getString(R.string.empty_no_data);
        mNoDataIcon = R.drawable.ic_empty_no_data;
        // The cover is opaque and swallows taps, so the list below cannot be used through it.
        if (getBackground() == null) {
            // Applied only when no background came from the XML attributes, so a layout-supplied
            // one is kept.
            setBackgroundResource(R.color.common_window_bg);
        }
        setClickable(true);
        // The listener field is read at click time, so one set later still gets the retry.
        mRetry.setOnClickListener(v -> {
            if (mRetryListener != null) {
                mRetryListener.onRetry();
            }
        });
    }

    public void setRetryListener(OnRetryListener listener) {
        mRetryListener = listener;
    }

    /**
     * Takes effect on the next setEmptyStatus call; the tip already on screen is not refreshed.
     */
    public void setNoDataTip(CharSequence tip, int iconResId) {
        mNoDataTip = tip;
        mNoDataIcon = iconResId;
    }

    public void setEmptyStatus(int status) {
        setVisibility(View.VISIBLE);
        if (status == STATUS_LOADING) {
            mLoading.setVisibility(View.VISIBLE);
            mTipContainer.setVisibility(View.GONE);
            return;
        }
        mLoading.setVisibility(View.GONE);
        mTipContainer.setVisibility(View.VISIBLE);
        // The network tip uses fixed resources; only the no-data tip can be customised.
        if (status == STATUS_NO_NET) {
            mTipIcon.setImageResource(R.drawable.ic_empty_no_net);
            mTipText.setText(R.string.empty_no_net);
            mRetry.setVisibility(View.VISIBLE);
        } else {
            mTipIcon.setImageResource(mNoDataIcon);
            mTipText.setText(mNoDataTip);
            mRetry.setVisibility(View.GONE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
