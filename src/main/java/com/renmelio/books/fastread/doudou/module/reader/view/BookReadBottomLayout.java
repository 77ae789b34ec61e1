/*
 * After inflation, finds the view tagged "read_tabs" and collects its RadioButtons depth-first in
 * layout order. Each button gets a click listener carrying its list position. A click checks only
 * that button across the whole list, so buttons nested at any depth stay mutually exclusive, then
 * reports the position to the callback.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页底部菜单。tag 为 read_tabs 的一行里的单选按钮按顺序是标签 0 进度、1 亮度、2 书签、3 设置，点击时回调标签号
 */
public class BookReadBottomLayout extends LinearLayout {

    private final List<RadioButton> mTabs = new ArrayList<>();
    private TabChangeCallback mTabChangeCallback;

    public BookReadBottomLayout(Context context) {
        super(context);
    }

    public BookReadBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookReadBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View tabs = findViewWithTag("read_tabs");
        if (tabs instanceof ViewGroup) {
            // If no view has the tag or it is not a ViewGroup, the list stays empty and no
            // listeners are set.
            findTabs((ViewGroup) tabs);
        }
        for (int i = 0; i < mTabs.size(); i++) {
            // Each listener captures its own index; list position is the tab number passed to the
            // callback.
            final int tab = i;
            mTabs.get(i).setOnClickListener(v -> {
                checkTab(tab);
                if (mTabChangeCallback != null) {
                    mTabChangeCallback.onTabChange(tab);
                }
            });
        }
    }

    private void findTabs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                mTabs.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                // Nested groups are searched recursively, so wrapper layouts around buttons do not
                // hide them.
                findTabs((ViewGroup) child);
            }
        }
    }

    private void checkTab(int tab) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setChecked(i == tab);
        }
    }

    public void setTabChangeCallback(TabChangeCallback callback) {
        mTabChangeCallback = callback;
    }

    /**
     * 取消所有标签的选中
     */
    public void clearCheck() {
        // -1 matches no index, so every tab is unchecked.
        checkTab(-1);
    }

    public interface TabChangeCallback {
        void onTabChange(int tab);
    }
}
