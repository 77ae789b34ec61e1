/*
 * Lets callers set letter spacing in dp; setSpacing turns it into the em value that TextView
 * letter spacing takes.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

/**
 * 字间距可调的 TextView，spacing 以 dp 计
 */
public class LetterSpacingTextView extends AppCompatTextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getTextSize() > 0) {
            // Ems are pixels divided by text size: 4 px from dip2px on 16 px text gives 0.25. A
            // zero text size is skipped, which avoids dividing by zero.
            setLetterSpacing(DisplayUtils.dip2px(getContext(), spacing) / getTextSize());
        }
    }
}
