/*
 * Binds each book record to a row of the download center list, showing title, author, cover and a
 * status line chosen by download_state. Rows in states 1, 4 and 5 show a clear button that, after
 * a confirmation dialog, asks DownLoadHelper to delete the book's downloaded content. Failed rows
 * (state 5) also show a retry button that restarts the download and redraws the list.
 */
package com.renmelio.download.fastread.doudou.module.download.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;
import com.renmelio.download.fastread.doudou.module.download.utils.DownLoadHelper;

import java.util.List;

public class DownLoadCenterAdapter extends BaseQuickAdapter<SimpleBookInfo> {

    public DownLoadCenterAdapter(Context context, List<SimpleBookInfo> data) {
        super(context, data);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_download_center;
    }

    @Override
    protected void convert(BaseViewHolder holder, SimpleBookInfo item, int position) {

        holder.setText(R.id.book_title, item.book_title)
                .setText(R.id.book_author, "作者:" + item.author_name);

        // Both buttons are hidden first because holders are recycled; each case re-shows only the
        // buttons its state needs. A state outside 1 to 5 leaves both hidden and keeps the
        // previous binding's status text.
        DisplayUtils.gone(holder.getView(R.id.again_download), holder.getView(R.id.clear_download_book));

        switch (item.download_state) {
            case 1:
                holder.setText(R.id.book_download_state, "已下载  共" + item.download_size);
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
            case 2:
                holder.setText(R.id.book_download_state, "下载中");
                break;
            case 3:
                holder.setText(R.id.book_download_state, "等待下载");
                break;
            case 4:
                // The partial state puts the chapter count before the size, e.g. download_count 12
                // and size "3.2M" give "已下载12章节  共3.2M".
                holder.setText(R.id.book_download_state, "已下载" + item.download_count + "章节" + "  共" + item.download_size);
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
            case 5:
                holder.setText(R.id.book_download_state, "下载失败");
                DisplayUtils.visible(holder.getView(R.id.again_download));
                // The retry listener is set only in state 5, but the button is gone in every other
                // state, so a listener left over on a recycled view cannot be tapped.
                holder.getView(R.id.again_download).setOnClickListener(v -> {
                    DownLoadHelper.againDownload(v.getContext(), item.book_id);
                    notifyDataSetChanged();
                });
                DisplayUtils.visible(holder.getView(R.id.clear_download_book));
                break;
        }

        // The clear listener is attached on every bind, even while the button is hidden. The
        // dialog takes an Activity, so the adapter must be built with an Activity context or the
        // cast throws ClassCastException.
        holder.getView(R.id.clear_download_book).setOnClickListener(v -> CommonDialog.show((Activity) mContext, "确定删除此书所有下载内容？\n（收藏、阅读进度不受影响）",
                new CustomDialog.Callback() {
                    @Override
                    public void onSure(Dialog dialog) {
                        DownLoadHelper.clearDownLoadBook(item.book_id);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).setSureText("删除"));

        GlideImageLoader.load(item.cover_url, (ImageView) holder.getView(R.id.book_cover));
    }
}
