/*
 * Provides a footer for the tkrefreshlayout pull-to-refresh library that shows only a tip text.
 * init inflates the layout into this view and caches the tip view, setTip changes its text, and
 * getView hands this view itself to the refresh layout. The pull, release, finish and reset
 * callbacks are empty, so the footer shows no animation.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.lcodecore.tkrefreshlayout.IBottomView;

public class MaleOrFemaleFooter extends LinearLayout implements IBottomView{
    public MaleOrFemaleFooter(Context context) {
        super(context);
        init();
    }

    public MaleOrFemaleFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaleOrFemaleFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_selected_male_or_female_layout, this);
        mTip = findViewById(R.id.tip);
    }

    TextView mTip;

    /**
     * Works after any constructor, since init has already cached mTip.
     */
    public void setTip(CharSequence tip){
        mTip.setText(tip);
    }

    /**
     * Returning this lets the refresh layout place this footer view itself.
     */
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim(float maxBottomHeight, float animDuration) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float extendHeight) {

    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float extendBottomHeight) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void reset() {

    }
}
