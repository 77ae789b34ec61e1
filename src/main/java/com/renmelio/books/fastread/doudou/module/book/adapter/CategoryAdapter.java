/*
 * Binds top-level categories, each a label above a grid of sub-categories built with
 * SubCategoryGridAdapter. A category whose sub-list is empty hides its grid.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomGridview;

import java.util.List;

public class CategoryAdapter extends BaseQuickAdapter<SelectedCategoryBean> {

    public CategoryAdapter(Context context) {
        super(context);
    }

    public CategoryAdapter(Context context, List<SelectedCategoryBean> list) {
        super(context, list);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_category_layout;
    }

    /**
     * Keyed by adapter position, this holds the most recent grid adapter for that row. An entry is
     * overwritten on each bind and never removed.
     */
    SparseArray<SubCategoryGridAdapter> mArray = new SparseArray<>();

    @Override
    protected void convert(BaseViewHolder holder, SelectedCategoryBean obj, int position) {
        SelectedCategoryBean bean = obj;
        holder.setText(R.id.first_category_label, bean.name);
        CustomGridview gridView = holder.getView(R.id.grid);
        // Visibility is set in both branches because rows are recycled and may carry the previous
        // state.
        if (Utils.isEmptyList(bean.list)) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind, so the grid always shows this bean's
            // list.
            SubCategoryGridAdapter adapter = new SubCategoryGridAdapter(mContext, R.layout.item_sub_category_layout, bean.list);
            if (mArray.get(position) == null) {
                gridView.setAdapter(adapter);
                mArray.put(position, adapter);
            } else {
                // On a rebind, the new adapter replaces the stored one before it is set, so
                // notifyDataSetChanged runs on that same new adapter.
                mArray.put(position, adapter);
                gridView.setAdapter(adapter);
                mArray.get(position).notifyDataSetChanged();
            }
        }
    }
}
