/*
 * Draws a horizontal row of banner dots that step upward from left to right. createIndicators
 * inflates one dot layout per page, each with a larger bottom padding than the last, and
 * setSelected swaps the image of the chosen dot. createIndicators must run before setSelected,
 * which relies on each child being the inflated FrameLayout with its image at index 0.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class LeanIndicatorContainer extends LinearLayout{
    public LeanIndicatorContainer(Context context) {
        super(context);
        init();
    }

    public LeanIndicatorContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeanIndicatorContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
    }

    /**
     * Removes the old dots first, so calling it again with a new count rebuilds the row; count 0
     * just empties it.
     */
    public void createIndicators(int count){
        removeAllViews();
        // every dot gets the same height, room for the largest bottom padding
        int extraHeight = (count - 1) * DisplayUtils.dip2px(getContext(), 2);

        // Dot i gets a bottom padding of 2dp*i inside a height of 7dp plus (count-1)*2dp. With
        // count 3, every dot is 11dp high and the paddings are 0, 2 and 4dp, so the dots sit
        // progressively higher.
        for(int i = 0; i < count; i++){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_banner_dot_layout, null);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            FrameLayout container = view.findViewById(R.id.container);
            int dotMargin = DisplayUtils.dip2px(getContext(), 13);
            // The first dot has no left margin; each later dot sits 13dp from its neighbour.
            if(i == 0){
                dotMargin = 0;
            }
            params.height = DisplayUtils.dip2px(getContext(), 7) + extraHeight;
            params.leftMargin = dotMargin;
            container.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 2) * i);
            addView(view, params);
        }
    }

    /**
     * An index past the last dot is ignored; a negative index matches no dot, so all dots show as
     * unselected.
     */
    public void setSelected(int index){
        if(index >= getChildCount()){
            return;
        }
        for(int i = 0; i < getChildCount(); i++){
            FrameLayout container = (FrameLayout) getChildAt(i);
            ImageView imageView = (ImageView) container.getChildAt(0);
            imageView.setImageResource(i == index ? R.mipmap.ic_banner_dot_selected : R.mipmap.ic_banner_dot_unselected);
        }
    }

    /**
     * Builds a plain ImageView dot with 12dp of bottom padding per position, instead of the
     * inflated layout that createIndicators uses.
     */
    private void createIndicator(int position){
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_banner_dot_unselected);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int dotMargin = DisplayUtils.dip2px(getContext(), 13);
        if(position == 0){
            dotMargin = 0;
        }
        imageView.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 12) * position);
        params.leftMargin = dotMargin;
        addView(imageView, params);
    }
}
