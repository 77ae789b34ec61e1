/*
 * Binds recently read books to item_recent_layout cells, showing the cover, reading progress and
 * downloaded chapters, and a selection checkbox in edit mode. Progress comes from the book's own
 * chapter order unless SettingManager has a local reading record for that book, in which case the
 * recorded chapter is used. setEditable switches edit mode and rebinds every visible cell.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class BookRecentAdapter extends BaseQuickAdapter<RecentBookInfo> {


    /**
     * Edit mode flag; it decides between showing the checkbox and showing the download count.
     */
    private boolean isEditable;

    public BookRecentAdapter(Context context, List<RecentBookInfo> datas) {
        super(context, datas);

    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_recent_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, final RecentBookInfo book,int position) {

        ImageView bookImageView = holder.getView(R.id.cover);
        GlideImageLoader.load(book.cover_url, bookImageView);

        String c_order = book.c_order;

        // Local progress overrides the server value. c_order must hold digits, because parseInt
        // below throws on anything else; empty or null means 0.
        if (SettingManager.getInstance().isReadBook(book.book_id)) {
            c_order = String.valueOf(SettingManager.getInstance().getCurReadProgress(book.book_id).chapter);
        }

        int  cur_chapter_order_int = TextUtils.isEmpty(c_order) ? 0 : Integer.parseInt(c_order) ;
        DisplayUtils.gone(holder.getView(R.id.book_title));
        // A chapter of 0 shows the unread text, and any other value shows "read up to chapter N".
        if (cur_chapter_order_int == 0) {
            holder.setText(R.id.book_progress,"未阅读");
        }else {
            holder.setText(R.id.book_progress,"已阅读至" +c_order + "章");
        }

        holder.setText(R.id.book_title,book.book_title);
        holder.getView(R.id.root).setTag(position);
        CheckBox checkBox = holder.getView(R.id.checkbox);
        // Cells are recycled, so the checkbox is reset before the edit state is applied.
        checkBox.setChecked(false);
        checkBox.setFocusable(false);

        DisplayUtils.gone(holder.getView(R.id.download_chapter_count));
        // 编辑状态直接显示选择框
        if(isEditable){
            DisplayUtils.visible(checkBox);
            checkBox.setChecked(book.is_selected);
        }else{
            // The checkbox is made invisible rather than gone, so it keeps its space and the
            // layout does not shift between modes.
            DisplayUtils.invisible(checkBox);
            int downloadCount = MMKVUserManager.getInstance().getBookDownloadChapterCount(book.book_id);
            if(downloadCount != 0){
                DisplayUtils.visible(holder.getView(R.id.download_chapter_count));
                // A full download shows only the downloaded label. For example, 120 downloaded of
                // chapter_count "120" shows that label alone, while 5 downloaded shows the label
                // followed by "5章". chapter_count is compared as a string.
                holder.setText(R.id.download_chapter_count,"已下载"+(TextUtils.equals(String.valueOf(downloadCount), book.chapter_count)?"":(downloadCount+"章")));
            }
        }
    }

    public void setEditable(boolean editable){
        isEditable = editable;
        this.notifyDataSetChanged();
    }

    public boolean isEditable(){
        return isEditable;
    }

}
