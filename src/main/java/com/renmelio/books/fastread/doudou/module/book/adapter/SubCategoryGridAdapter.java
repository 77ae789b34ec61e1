/*
 * Binds sub-category grid cells. Each cell shows its category image and, when tapped, opens the
 * sub-category list route with that category's parameters.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.SingleLayoutAdapter;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.ViewHolder;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCategoryGridAdapter extends SingleLayoutAdapter<CategoryBean> {
    public SubCategoryGridAdapter(Context mContext, int mLayoutId, List<CategoryBean> mData) {
        super(mContext, mLayoutId, mData);
    }

    /**
     * One empty-image config is fetched per adapter and reused for every cell's image load.
     */
    GlideImageConfig emptyConfig = GlideImageLoader.getEmptyConfig();

    @Override
    protected void convert(final ViewHolder helper, final CategoryBean obj, int position) {
        ImageView cover = helper.getView(R.id.cover);
        GlideImageLoader.load(obj.category_img, cover, emptyConfig);

        helper.getConvertView().setOnClickListener(v -> {
            // The map carries title, category_id_1 taken from this category, an empty
            // category_id_2, and site. The route's receiver must read these same keys.
            Map params = new HashMap<>();
            params.put("title", obj.short_name);
            params.put("category_id_1", obj.category_id);
            params.put("category_id_2", "");
            params.put("site", obj.site);
            ARouterUtils.toActivity("/book/sub_category_list", params);
        });
    }
}
