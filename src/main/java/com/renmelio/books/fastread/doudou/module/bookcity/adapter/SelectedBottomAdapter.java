/*
 * Binds a plain list of books into the single-book layout: title, description, author, label,
 * status and cover, with the bottom area made visible. It sets no click handling of its own.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;

import java.util.List;

public class SelectedBottomAdapter extends BaseQuickAdapter<BookInfo> {
    public SelectedBottomAdapter(Context context, List<BookInfo> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_book_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookInfo item, int position) {
        helper.setText(R.id.book_title, item.book_title).setText(R.id.book_desc, item.book_intro)//描述
                .setText(R.id.author, item.author_name)//作者
                .setText(R.id.book_label, BookUtils.getBookLabel(item))//书的标签
                .setText(R.id.book_status, BookUtils.getBookStatus(item));//完本或者连载
        // After its text is set, the status view gets its background from BookUtils.setStatusBg,
        // based on the book's data.
        BookUtils.setStatusBg((SuperTextView) helper.getView(R.id.book_status), item);
        ImageView cover = helper.getView(R.id.cover);
        GlideImageLoader.load(item.cover_url, cover);
        // The layout's bottom container is shown explicitly on each bind; FinishedAdapter does the
        // same when it uses this layout.
        helper.setVisible(R.id.bottom_container, true);
    }
}
