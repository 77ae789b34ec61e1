/*
 * Binds a popularity ranking of books with title, weekly click count, cover, author, label, status
 * and rank number. As in the other ranking lists, the rank is counted after header rows, and ranks
 * 0 to 2 get the stronger colour.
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

public class RankingRenqiAdapter extends BaseQuickAdapter<BookInfo> {
    public RankingRenqiAdapter(Context context, List<BookInfo> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_ranking_renqi_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        // The weekly click count goes through BookUtils.formatNum before the following-count
        // suffix is appended.
        helper.setText(R.id.book_title, item.book_title).setText(R.id.people_num, BookUtils.formatNum(item.week_click_num) + "人在追");
        ImageView cover = helper.getView(R.id.cover);
        GlideImageLoader.load(item.cover_url, cover);
        helper.setText(R.id.author, item.author_name).setText(R.id.label, BookUtils.getBookLabel(item)).setText(R.id.book_status, BookUtils.getBookStatus(item));
        // After removing the headers, indices below 3 are the top three; every other rank uses the
        // lighter colour.
        position = position - getHeaderViewsCount();
        if (position < 3) helper.setTextColor(R.id.ranking, Color.parseColor("#ff5a4d"));
        else helper.setTextColor(R.id.ranking, Color.parseColor("#ffa889"));
        helper.setText(R.id.ranking, BookUtils.getRankingNum(position));
    }
}
