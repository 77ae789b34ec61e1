/*
 * Shows up to three book lists as rows of cover and title inside mContainer. Rows are inflated
 * lazily, cached by index in mSparseArray and reused by later refresh calls. Each refresh hides
 * every cached row, then shows and rebinds as many rows as it has items. A row click opens
 * "/book/book_menu_detail" with that item's title and id.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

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
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍详情页：相关书单，最多三个，点击打开书单详情
 */
public class AdBookDetailsTwoLayout extends LinearLayout {
    LinearLayout mContainer;
    /**
     * Maps row index to row view; each row is added to mContainer once and afterwards is only
     * hidden or shown.
     */
    SparseArray<View> mSparseArray = new SparseArray<>();

    public AdBookDetailsTwoLayout(Context context) {
        super(context);
        init();
    }

    public AdBookDetailsTwoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this view as root attaches the layout to it, so the container is looked
        // up inside this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_book_details_type_two_layout, this);
        mContainer = view.findViewById(R.id.container);
    }

    public void refresh(List<BookInfo> bookInfoList) {
        // An empty or null list returns before anything is hidden, so the previous rows stay
        // visible.
        if (Utils.isEmptyList(bookInfoList)) {
            return;
        }
        if (bookInfoList.size() > 3) {
            // subList is a view of the caller's list, cut to its first three items.
            bookInfoList = bookInfoList.subList(0, 3);
        }
        // Example: after a refresh with three items, a refresh with two hides all three rows and
        // shows rows 0 and 1 again, leaving row 2 gone.
        for (int i = 0; i < mSparseArray.size(); i++) {
            DisplayUtils.gone(mSparseArray.valueAt(i));
        }
        for (int i = 0; i < bookInfoList.size(); i++) {
            View view = mSparseArray.get(i);
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_book_details_shudan_layout, mContainer, false);
                mContainer.addView(view);
                mSparseArray.put(i, view);
            }
            DisplayUtils.visible(view);
            BookInfo bookInfo = bookInfoList.get(i);
            ImageView cover = view.findViewById(R.id.cover);
            TextView title = view.findViewById(R.id.book_title);
            GlideImageLoader.load(bookInfo.title_small_img, cover);
            title.setText(bookInfo.title);
            // The listener captures this item and is replaced on each refresh, so a reused row
            // opens its current item.
            view.setOnClickListener(v -> {
                Map<String, String> params = new HashMap<>();
                params.put("title", bookInfo.title);
                params.put("id", bookInfo.id);
                ARouterUtils.toActivity("/book/book_menu_detail", params);
            });
        }
    }
}
