/*
 * Inflates a fixed title-bar layout into itself and keeps references to its parts. Screens set the
 * texts through the setters and add their own views to the right container. The subtitle and the
 * left text hide themselves when empty, and either container can be removed from the layout.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * Title bar: back arrow and optional text on the left, title and subtitle in the middle, and a
 * container on the right for screen-specific views. A tap on the left side goes back unless the
 * screen sets its own listener on getLeftContainer().
 */
public class TitlebarView extends RelativeLayout {
    private FrameLayout mLeftContainer;
    private View mBack;
    private TextView mLeftText;
    private TextView mTitle;
    private TextView mSubTitle;
    private FrameLayout mRightContainer;

    /**
     * Both shorter constructors chain to the three-argument one, so the layout is always inflated
     * and the fields never stay null.
     */
    public TitlebarView(Context context) {
        this(context, null);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlebarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the layout to this view makes the inflated parts its children, which is why
        // findViewById on this finds them next.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
        mLeftContainer = findViewById(R.id.titlebar_left_container);
        mBack = findViewById(R.id.titlebar_back);
        mLeftText = findViewById(R.id.titlebar_left_text);
        mTitle = findViewById(R.id.titlebar_title);
        mSubTitle = findViewById(R.id.titlebar_sub_title);
        mRightContainer = findViewById(R.id.titlebar_right_container);
        // A view keeps only one click listener, so setting another on getLeftContainer() replaces
        // this one. With a non-Activity context, the tap does nothing.
        mLeftContainer.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setTitle(CharSequence title) {
        // Unlike the subtitle, the title stays visible when empty.
        mTitle.setText(title);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    /**
     * An empty subtitle hides its line.
     */
    public void setSubTitle(CharSequence subTitle) {
        mSubTitle.setText(subTitle);
        mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
        mLeftText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public View getBack() {
        return mBack;
    }

    public FrameLayout getLeftContainer() {
        return mLeftContainer;
    }

    public FrameLayout getRightContainer() {
        return mRightContainer;
    }

    /**
     * GONE drops the container from the layout, so it no longer takes up space or receives taps.
     */
    public void goneLeftContainer() {
        mLeftContainer.setVisibility(View.GONE);
    }

    public void goneRightContainer() {
        mRightContainer.setVisibility(View.GONE);
    }
}
