/*
 * Paints a left-to-right, two-color gradient with small rounded corners behind the text, applied
 * only when setLinearGradientColor is called.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 左右渐变背景的文字
 */
public class LinaerGradientTextView extends AppCompatTextView {

    public LinaerGradientTextView(Context context) {
        super(context);
    }

    public LinaerGradientTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinaerGradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinearGradientColor(int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        // The radius is 2 dp in pixels: at density 3 that is 6 px.
        drawable.setCornerRadius(getResources().getDisplayMetrics().density * 2);
        // Each call builds a new drawable and replaces whatever background the view had, including
        // one set in XML.
        setBackground(drawable);
    }
}
