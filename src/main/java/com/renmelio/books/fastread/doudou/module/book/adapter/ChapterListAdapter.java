/*
 * Binds a book's chapter directory and marks the chapter the user is currently reading. The
 * constructor that takes a book_id reads that book's progress once from SettingManager and keeps
 * it as the text mCurOrder. convert colours the title of the matching chapter, and getReadPosition
 * returns that chapter's adapter position.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class ChapterListAdapter extends BaseQuickAdapter<ChapterBean> {
    /**
     * Set only by the three-argument constructor. The Context-only constructor leaves it null and
     * leaves both colours at 0.
     */
    private String mCurOrder;
    int mReadedColor;
    int mNormalColor;

    public ChapterListAdapter(Context context) {
        super(context);
    }

    public ChapterListAdapter(Context context, List<ChapterBean> list, String book_id) {
        super(context,list);
        int readProgress = SettingManager.getInstance().getCurReadProgress(book_id).chapter;
        mCurOrder = String.valueOf(readProgress);

        mNormalColor = mContext.getResources().getColor(R.color.color666);
        mReadedColor = Color.parseColor("#ff5a4d");
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_dir;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChapterBean obj, int position) {
        ChapterBean bean = obj;
        holder.setText(R.id.tv_dir_name, bean.title);
        TextView iv_dir_flag = holder.getView(R.id.iv_dir_flag);
        int status = bean.price;
        // Clears any background a recycled row's flag view may still carry.
        iv_dir_flag.setBackgroundResource(0);
        DisplayUtils.visible(holder.getView(R.id.divider));
        // Orders are compared as strings, so a chapter order of "05" would not match a progress of
        // 5.
        if (TextUtils.equals(bean.order, mCurOrder)) {
            holder.setTextColor(R.id.tv_dir_name, mReadedColor);
        } else {
            holder.setTextColor(R.id.tv_dir_name, mNormalColor);
        }
    }

    /**
     * Counts the data rows before the first match. With no match the index falls back to 0, the
     * first chapter. Header rows are then added to give an adapter position; for example, a match
     * at data index 4 with one header yields 5.
     */
    public int getReadPosition() {
        int index = 0;
        boolean find = false;
        for (ChapterBean mData : mData) {
            if (!TextUtils.equals(mData.order, mCurOrder)) {
                index++;
            } else {
                find = true;
                break;
            }
        }
        if (!find) {
            index = 0;
        }
        return index + getHeaderViewsCount();
    }
}
