/*
 * Binds a ranking of finished books, showing the title, summary, completion date, cover and rank
 * number. The rank is the adapter position minus the header rows, and the first three ranks use a
 * stronger colour than the rest.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.List;

public class RankingFinishedAdapter extends BaseQuickAdapter<BookInfo> {
    public RankingFinishedAdapter(Context context, List<BookInfo> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_ranking_end_book_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        helper.setText(R.id.book_title, item.book_title)//書名
                .setText(R.id.desc, item.book_intro)//概述
                .setText(R.id.people_num, item.last_chapter_date + " 完结");//完结時間
        ImageView cover = helper.getView(R.id.cover);//封面圖
        GlideImageLoader.load(item.cover_url, cover);
        // With one header, adapter position 1 becomes 0, the first rank, and gets the top-three
        // colour.
        position = position - getHeaderViewsCount();
        if (position < 3) helper.setTextColor(R.id.ranking, Color.parseColor("#ff5a4d"));
        else helper.setTextColor(R.id.ranking, Color.parseColor("#ffa889"));
        helper.setText(R.id.ranking, BookUtils.getRankingNum(position));
    }
}
