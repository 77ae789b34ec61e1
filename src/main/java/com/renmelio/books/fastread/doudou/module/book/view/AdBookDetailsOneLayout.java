/*
 * Shows up to three recommended books as rows in a vertical container and reuses the row views
 * from one refresh to the next. Rows are kept in a SparseArray by position. Each refresh fills
 * rows 0 to n-1, inflating any row that is missing, then hides rows from earlier refreshes that
 * have no book now. Tapping a row opens that book's detail page and may close the current
 * activity.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.List;

public class AdBookDetailsOneLayout extends LinearLayout {
    LinearLayout mContainer;
    /**
     * Maps row position to its inflated row view. Keys are always added in order from 0, so size()
     * is one more than the highest position.
     */
    SparseArray<View> mSparseArray = new SparseArray<>();
    public AdBookDetailsOneLayout(Context context) {
        super(context);
        init();
    }

    public AdBookDetailsOneLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdBookDetailsOneLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_book_details_type_one_layout, this);
        mContainer = view.findViewById(R.id.container);
    }

    public void refresh(List<BookInfo> bookInfoList){
        // A null or empty list returns early and leaves the rows from the last refresh as they
        // were.
        if(Utils.isEmptyList(bookInfoList))
            return;
        // Caps the rows at three: with five books only indexes 0 to 2 are shown.
        if(bookInfoList.size()>3){
            bookInfoList = bookInfoList.subList(0,3);
        }
        for (int i = 0; i < bookInfoList.size(); i++) {
            View view = mSparseArray.get(i);
            if(view==null){
                // Inflated with no parent and then added with explicit match-parent width, since a
                // null root drops the layout's own root params.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_book_layout,null);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mContainer.addView(view,layoutParams);
                mSparseArray.put(i,view);
            }
            // A row hidden by an earlier, shorter refresh is shown again here.
            view.setVisibility(View.VISIBLE);
            ImageView cover = view.findViewById(R.id.cover);
            TextView book_title = view.findViewById(R.id.book_title);
            TextView book_desc = view.findViewById(R.id.book_desc);
            TextView author_name = view.findViewById(R.id.author);
            TextView book_label = view.findViewById(R.id.book_label);
            SuperTextView book_status = view.findViewById(R.id.book_status);
            View bottom_container = view.findViewById(R.id.bottom_container);
            DisplayUtils.visible(bottom_container);
            BookUtils.setStatusBg(book_status, bookInfoList.get(i));
            GlideImageLoader.load(bookInfoList.get(i).cover_url,cover);
            book_title.setText(bookInfoList.get(i).book_title);
            book_desc.setText(bookInfoList.get(i).book_intro);
            author_name.setText(bookInfoList.get(i).author_name);
            book_label.setText(BookUtils.getBookLabel(bookInfoList.get(i)));
            book_status.setText(BookUtils.getBookStatus(bookInfoList.get(i)));
            // Captured for the click lambda so each row opens its own book.
            BookInfo bookInfo = bookInfoList.get(i);
            view.setOnClickListener(v -> {
                ARouterUtils.toActivity("/book/detail", "book_id", bookInfo.book_id);
                // After opening the detail page, the host activity is finished if ActivityMgr
                // counts more than one activity of the host's class.
                if (ActivityMgr.getInstance().getActivityCount(getContext().getClass()) > 1 && getContext() instanceof Activity)
                    ((Activity) getContext()).finish();
            });
        }
        // Hides leftover rows: if the last refresh showed 3 books and this one has 2, row 2 is set
        // to GONE but kept for reuse.
        for (int i = bookInfoList.size(); i < mSparseArray.size(); i++) {
            View stale = mSparseArray.get(i);
            if (stale != null) stale.setVisibility(View.GONE);
        }
    }
}
