/*
 * Wraps one row view and caches its child lookups by id, so findViewById runs once per found id;
 * the holder sets itself as the view's tag.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter.delegate;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用viewholder
 *
 */

public class ViewHolder {
    private SparseArray<View> views;// viewcache
    private View convertView;// item view
    protected int position;
    protected int layoutId;
    private Context context;

    public ViewHolder(Context context, View itemView, ViewGroup parent,int layoutId) {
        this.context = context;
        this.convertView =itemView;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        convertView.setTag(this);
    }

    /**
     * The cast is unchecked, so asking for the wrong view class fails with ClassCastException at
     * the caller. A missing id is cached as null and searched again on the next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
