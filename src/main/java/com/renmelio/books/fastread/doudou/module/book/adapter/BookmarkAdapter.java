/*
 * Renders each bookmark as one line: a numbered title prefix in light coffee, followed by the
 * bookmark's description in the default text colour.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.SingleLayoutAdapter;
import com.renmelio.common.fastread.doudou.base.baseadapter.delegate.ViewHolder;

import java.util.List;

public class BookmarkAdapter extends SingleLayoutAdapter<BookMark> {

    public BookmarkAdapter(Context context, int layoutResId, List<BookMark> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, BookMark mark, int position) {
        TextView tvMarkItem = holder.getView(R.id.tvMarkItem);
        // position is zero-based; labels start at 1.
        int number = position + 1;
        SpannableString string = new SpannableString(number + ". " + mark.title + ": ");
        // The span covers only the prefix, and SPAN_INCLUSIVE_EXCLUSIVE does not stretch over text
        // added at its end, so the appended description stays uncoloured.
        string.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.light_coffee)), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMarkItem.setText(string);
        if (mark.desc != null) {
            // Removes full-width spaces, ASCII spaces and line breaks so the description runs as
            // one compact line. A null desc leaves only the prefix.
            tvMarkItem.append(mark.desc.replaceAll("　", "").replaceAll(" ", "").replaceAll("\n", ""));
        }
    }
}
