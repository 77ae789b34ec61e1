/*
 * Contract for one row type: its view type id, which items it matches, and binding.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.delegate;

/**
 * 列表item类型的代理
 *
 */

public interface ItemViewDelegate<T> {

    int getViewType();

    void convert(ViewHolder holder, T item, int position);

    boolean isForViewType(T item, int position);

}
