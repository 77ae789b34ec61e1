package com.renmelio.common.fastread.doudou.common.view.tablayout;

/**
 * 标签选中回调
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
