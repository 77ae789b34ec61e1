/*
 * A FrameLayout that passes its new bottom edge to an ILayoutKeyChange listener after a layout
 * pass that changed its bounds, and logs the bottom on every pass.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class VirtualKeyLayout extends FrameLayout {

    public VirtualKeyLayout(Context context) {
        super(context);
    }

    public VirtualKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VirtualKeyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("onLayout", "onLayout: b " + bottom);
        // Only passes that change the bounds notify the listener, so unchanged relayouts cause no
        // callbacks. The listener is optional.
        if (changed) {
            if (mLayoutKeyChange != null) {
                mLayoutKeyChange.onLayoutKeyChange(bottom);
            }
        }
    }

    private ILayoutKeyChange mLayoutKeyChange;

    public void setonLayoutKeyChange(ILayoutKeyChange layoutKeyChange) {
        mLayoutKeyChange = layoutKeyChange;
    }

    public interface ILayoutKeyChange {
        void onLayoutKeyChange(int b);
    }
}
