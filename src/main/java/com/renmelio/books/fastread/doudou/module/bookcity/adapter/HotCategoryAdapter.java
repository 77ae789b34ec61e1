/*
 * Shows hot category entries as cover images, and each one opens the sub-category list screen when
 * tapped. The site value given to the constructor is passed along with every tap.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotCategoryAdapter extends BaseQuickAdapter<BookInfo> {
    private int mSite;

    public HotCategoryAdapter(Context context, List<BookInfo> data, int site) {
        super(context, data);
        mSite = site;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_ad_selected_hotcategory_item_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        ImageView cover = helper.getView(R.id.cover);
        GlideImageLoader.load(item.img_url, cover);
        // The route gets the entry title, an empty first-level category, the entry's category as
        // the second level, and the site as a decimal string. For example, site 2 is passed as
        // "2".
        helper.getConvertView().setOnClickListener(v -> {
            Map<String, String> params = new HashMap<>();
            params.put("title", item.title);
            params.put("category_id_1", "");
            params.put("category_id_2", item.category);
            params.put("site", String.valueOf(mSite));
            ARouterUtils.toActivity("/book/sub_category_list", params);
        });
    }
}
