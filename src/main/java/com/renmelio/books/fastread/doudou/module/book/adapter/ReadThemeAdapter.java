/*
 * Binds the reader theme swatches and tracks the chosen one by its index in the data list.
 * setSelected stores that index and redraws every item. convert compares each item's theme with
 * the theme at the selected index, then picks the selected or plain image for theme values 0 to 5.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.SingleLayoutAdapter;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.ViewHolder;

import java.util.List;

public class ReadThemeAdapter extends SingleLayoutAdapter<ReadTheme> {
    /**
     * This is an index into mDatas, not a theme value. It must be a valid index whenever items are
     * bound, because convert calls mDatas.get(selected).
     */
    private int selected = 0;

    public ReadThemeAdapter(Context mContext, int mLayoutId, List<ReadTheme> mData) {
        super(mContext, mLayoutId, mData);
    }

    public void setSelected(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    protected void convert(ViewHolder holder, ReadTheme t, int position) {
        if (t != null) {
            ImageView imageView = holder.getView(R.id.ivThemeBg);
            // Items match by theme value, so if two entries share a theme, both render as
            // selected.
            boolean isSelected = mDatas.get(selected).theme == t.theme;
            // A theme outside 0 to 5 sets no image, so the view keeps whatever a recycled row last
            // showed.
            switch (t.theme) {
                case 0:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_white_bg : R.mipmap.ic_theme_white_p_bg);
                    break;
                case 1:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_yellow_bg : R.mipmap.ic_theme_yellow_p_bg);
                    break;
                case 2:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_green_bg : R.mipmap.ic_theme_green_p_bg);
                    break;
                case 3:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_leather_bg : R.mipmap.ic_theme_leather_p_bg);
                    break;
                case 4:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_gray_bg : R.mipmap.ic_theme_gray_p_bg);
                    break;
                case 5:
                    imageView.setImageResource(isSelected ? R.mipmap.ic_theme_black_bg : R.mipmap.ic_theme_black_p_bg);
                    Log.d("readtheme", "night");
                    break;
            }
        }
    }
}
