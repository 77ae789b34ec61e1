/*
 * A FrameLayout that walks its whole subtree each time it is attached to or detached from a
 * window, starting or stopping every ImageView drawable that is Animatable. Only drawables already
 * set at that moment are affected; one set later is not started by this class.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame for an ad image: animated images inside it (GIFs) play while it is on screen and stop
 * when it leaves.
 */
public class GifView extends FrameLayout {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAnimating(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping runs before the superclass call, the reverse of attach, where starting follows
        // it.
        setAnimating(this, false);
        super.onDetachedFromWindow();
    }

    /**
     * Recurses depth-first: an ImageView is a leaf, a ViewGroup visits each child, and any other
     * view is ignored. For example, a GifView holding a LinearLayout with two ImageViews reaches
     * both.
     */
    private static void setAnimating(View view, boolean start) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof Animatable) {
                if (start) {
                    ((Animatable) drawable).start();
                } else {
                    ((Animatable) drawable).stop();
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAnimating(group.getChildAt(i), start);
            }
        }
    }
}
