/*
 * Feeds a ListView or GridView from mDatas by asking the ItemViewDelegateManager for each item's
 * view type, its delegate and its binding. getView picks the delegate for a position and reuses
 * the recycled row only when that row was inflated from the same layout. It then lets the delegate
 * bind the item through convert, which subclasses can override.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter whose rows come from ItemViewDelegates. A delegate's getViewType is
 * the layout id of its row; the ViewHolder is kept as the row view's tag.
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private ItemViewDelegateManager<T> mItemViewDelegateManager;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mItemViewDelegateManager = new ItemViewDelegateManager<>();
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mItemViewDelegateManager.addItemViewDelegate(itemViewDelegate);
        return this;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter needs at least one view type, so an adapter with no delegates still reports
        // 1.
        return Math.max(1, mItemViewDelegateManager.getItemViewTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mDatas.get(position);
        ItemViewDelegate delegate = mItemViewDelegateManager.getItemViewDelegate(item, position);
        int layoutId = delegate.getViewType();
        ViewHolder viewHolder;
        // A recycled row is reused only when its tag holds a ViewHolder built for this layout id;
        // a null view, a foreign tag or another layout means a fresh inflate.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)
                || ((ViewHolder) convertView.getTag()).layoutId != layoutId) {
            View itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(mContext, itemView, parent, layoutId);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A holder moves between rows as views recycle, so its position is reset on every bind.
        viewHolder.position = position;
        convert(viewHolder, item, position);
        return viewHolder.getConvertView();
    }

    protected void convert(ViewHolder viewHolder, T item, int position) {
        mItemViewDelegateManager.convert(viewHolder, item, position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
