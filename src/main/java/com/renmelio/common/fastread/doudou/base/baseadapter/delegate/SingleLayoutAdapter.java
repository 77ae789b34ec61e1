/*
 * Adapter for lists with a single row layout. It registers one delegate that matches every item,
 * reports layoutId as its view type and passes binding to the subclass's convert.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.delegate;

import android.content.Context;

import java.util.List;

/**
 * 列表item布局只有一种结构时候的使用
 *
 * 
 */

public abstract class SingleLayoutAdapter<T> extends MultiItemTypeAdapter<T> {

    public SingleLayoutAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getViewType() {
                // The layout id doubles as the view type.
                return layoutId;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                SingleLayoutAdapter.this.convert(holder, t, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }
        });
    }

    /**
     * Swaps in the caller's list and redraws every row.
     */
    public void setData(List<T> data) {
        this.mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    protected abstract void convert(ViewHolder viewHolder, T t, int position);

}
