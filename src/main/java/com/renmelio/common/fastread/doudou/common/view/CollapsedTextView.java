/*
 * A TextView capped at three lines with an end ellipsis; each call to setIsResponseListener
 * toggles between that cap and no line limit.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 可折叠的文本：默认显示三行，点击展开/收起
 */
public class CollapsedTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;
    private boolean mExpanded;

    public CollapsedTextView(Context context) {
        this(context, null);
    }

    public CollapsedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * 切换展开/收起
     */
    public void setIsResponseListener() {
        mExpanded = !mExpanded;
        // Integer.MAX_VALUE lifts the cap, so the ellipsis has nothing to cut while expanded.
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
