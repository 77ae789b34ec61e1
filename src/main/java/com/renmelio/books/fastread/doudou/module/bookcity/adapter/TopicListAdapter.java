/*
 * Binds each topic entry to a list row from item_topic_list_layout, showing its large cover image,
 * title and description.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.List;

/**
 * 话题列表适配器
 */
public class TopicListAdapter extends BaseQuickAdapter<BookInfo> {

    public TopicListAdapter(Context context, List<BookInfo> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_topic_list_layout;
    }

    @Override
    protected void convert(BaseViewHolder rvh, BookInfo item, int position) {
        // The cover uses the empty loader configuration, and every row is bound the same way, with
        // no position or header handling.
        GlideImageLoader.load(item.title_big_img, (ImageView)rvh.getView(R.id.cover), GlideImageLoader.getEmptyConfig());
        rvh.setText(R.id.title, item.title)
                .setText(R.id.title_desc, item.title_desc);
    }

}
