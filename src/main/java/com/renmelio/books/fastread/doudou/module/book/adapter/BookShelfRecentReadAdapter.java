/*
 * Binds recently read books, showing the title, author, cover, how far the user has read and how
 * many chapters are downloaded. When SettingManager has a reading record for the book, the
 * progress comes from that record; otherwise it comes from the item's c_order. The click handler
 * makes the same check to decide whether to pass a starting order and content_id to the reader.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class BookShelfRecentReadAdapter extends BaseQuickAdapter<RecentBookInfo> {

    public BookShelfRecentReadAdapter(Context context, List<RecentBookInfo> list) {
        super(context, list);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_recent_read_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, RecentBookInfo obj, int position) {
        final RecentBookInfo info = obj;
        holder.setText(R.id.book_title, info.book_title);
        holder.setText(R.id.author, "本书作者：" + info.author_name);
        ImageView cover = holder.getView(R.id.cover);
        GlideImageLoader.load(info.cover_url, cover);
        String readOrder = info.c_order;
        // The local record takes priority over the item's c_order. For example, a record at
        // chapter 12 shows 已阅读至12章 even when c_order is 8.
        if (SettingManager.getInstance().isReadBook(info.book_id)) {
            readOrder = String.valueOf(SettingManager.getInstance().getCurReadProgress(info.book_id).chapter);
        }
        holder.setText(R.id.book_progress, "已阅读至" + readOrder + "章");
        holder.getConvertView().setOnClickListener(v -> {
            ReaderInputParams params = new ReaderInputParams();
            params.book_id = info.book_id;
            // The check runs again at tap time, so order and content_id are set only if no record
            // exists at that moment.
            if (!SettingManager.getInstance().isReadBook(info.book_id)) {
                //没有阅读记录
                params.order = info.c_order;
                params.content_id = info.content_id;
            }
            ReaderJumpConfig.startReaderActivity(mContext,params);
        });
        int count = MMKVUserManager.getInstance().getBookDownloadChapterCount(info.book_id);
        // A count of 0 hides the label, so a reused row does not keep another book's download
        // count.
        if (count == 0) {
            DisplayUtils.gone(holder.getView(R.id.download_chapter_count));
        } else {
            DisplayUtils.visible(holder.getView(R.id.download_chapter_count));
            // The suffix is dropped when the count text equals chapter_count. A count of 30 with
            // chapter_count "30" shows 已下载 alone, while 12 shows 已下载12章. The values are compared
            // as text, so "030" would not match.
            holder.setText(R.id.download_chapter_count, "已下载" + (TextUtils.equals(String.valueOf(count), info.chapter_count) ? "" : count + "章"));
        }
    }
}
