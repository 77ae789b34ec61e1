// Stand-in for dl7 RecyclerHelper: a BaseQuickAdapter whose rows take their layout from the item
// type (addItemType in attachItemType); types without a layout use getDefaultLayoutId().
package com.dl7.recycler.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.dl7.recycler.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity> extends BaseQuickAdapter<T> {
    private SparseIntArray mLayouts;

    public BaseMultiItemQuickAdapter(Context context) {
        super(context);
    }

    public BaseMultiItemQuickAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /** Layout for item types that have none of their own. */
    protected abstract int getDefaultLayoutId();

    /** Calls addItemType for each item type. */
    protected abstract void attachItemType();

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    @Override
    protected int attachLayoutRes() {
        return getDefaultLayoutId();
    }

    @Override
    protected int getDefItemViewType(int dataPosition) {
        return mData.get(dataPosition).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (mLayouts == null) {
            mLayouts = new SparseIntArray();
            attachItemType();
        }
        int layoutResId = mLayouts.get(viewType, getDefaultLayoutId());
        return new BaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }
}
