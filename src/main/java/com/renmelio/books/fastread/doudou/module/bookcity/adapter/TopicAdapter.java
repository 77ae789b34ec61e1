/*
 * Binds topic entries, each with a title and a large cover image, and pads the rows alternately on
 * the left or right by data index.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

/**
 * 话题适配器
 */
public class TopicAdapter extends BaseQuickAdapter<BookInfo> {


    public TopicAdapter(Context context, List<BookInfo> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_topic_all_layout;
    }

    @Override
    protected void convert(BaseViewHolder rvh, BookInfo item, int position) {
        rvh.setText(R.id.desc, item.title);
        GlideImageLoader.load(item.title_big_img, (ImageView)rvh.getView(R.id.cover), GlideImageLoader.getEmptyConfig());
        LinearLayout container = rvh.getView(R.id.root_container);
        // The index is counted after the header, so even indexes get 14dp left padding and odd
        // ones 14dp right padding. With one header, position 1 is index 0 and is padded on the
        // left.
        if((position - getHeaderViewsCount())%2 == 0){
            container.setPadding(DisplayUtils.dip2px(mContext,14),0,0,0);
        }else{
            container.setPadding(0, 0, DisplayUtils.dip2px(mContext, 14), 0);
        }
    }

}
