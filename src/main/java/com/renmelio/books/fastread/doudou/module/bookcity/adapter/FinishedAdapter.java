/*
 * Binds a multi-type list of wrapped book entries, choosing a layout from each item's type. Type 1
 * fills a fixed row of book slots from the item's list, and type 2 shows one book with its cover,
 * description, author, label and status. convert picks one of two private binders by type; rows of
 * any other type get the default layout and nothing is bound to them. Tapping a bound book opens
 * the detail route with that book's id. The mType flag, set through setType, only decides whether
 * style 1 shows its divider.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseMultiItemQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.List;

public class FinishedAdapter extends BaseMultiItemQuickAdapter<WrapBookInfo> {
    /**
     * These are the values meant for setType; only 1 (TYPE_TWO) turns on the style 1 divider.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;

    /**
     * Cover size in pixels for style 2. Both constructors convert it from 89 by 112 dp, so it
     * scales with screen density.
     */
    private int mWidth;
    private int mHeight;
    private int mType;

    public void setType(int type) {
        mType = type;
    }

    public FinishedAdapter(Context context) {
        super(context);
        mWidth = DisplayUtils.dip2px(context, 89);
        mHeight = DisplayUtils.dip2px(context, 112);
    }

    public FinishedAdapter(Context context, List<WrapBookInfo> data) {
        super(context, data);
        mWidth = DisplayUtils.dip2px(context, 89);
        mHeight = DisplayUtils.dip2px(context, 112);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.item_default_layout;
    }

    @Override
    protected void attachItemType() {
        // Type 1 maps to the fixed multi-book row and type 2 to the single-book layout. These
        // numbers must match what WrapBookInfo.getItemType returns, or rows fall back to the
        // default layout.
        addItemType(1, R.layout.item_finished_fixed_layout);
        addItemType(2, R.layout.item_book_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, WrapBookInfo item, int position) {
        int adjustPos = position - getHeaderViewsCount();

        switch (item.getItemType()) {
            case 1:
                // 固定布局
                handleStyle1(helper, item, adjustPos);
                break;
            case 2:
                // 带封面的一本书
                handleStyle2(helper, item, adjustPos);
                break;
        }
    }

    /**
     * Book infos style
     */
    private void handleStyle1(BaseViewHolder helper, WrapBookInfo item, int adjustPos) {
        // Every slot is hidden and given a click listener first, so a recycled row shows no slots
        // left over from its previous item. Each listener reads the slot index captured in pos
        // when it is clicked.
        LinearLayout rootContainer = helper.getView(R.id.root_container);
        for (int i = 0; i < rootContainer.getChildCount(); i++) {
            FrameLayout childView = (FrameLayout) rootContainer.getChildAt(i);
            childView.setVisibility(View.GONE);
            final int pos = i;
            childView.setOnClickListener(v -> {
                ARouterUtils.toActivity("/book/detail", "book_id", item.items.get(pos).book_id);
            });
        }

        // This is the only place the divider is made visible, and only when mType is 1.
        if (mType == 1) helper.setVisible(R.id.divider, true);

        if (!Utils.isEmptyList(item.items)) {
            // Books beyond the number of slots are dropped by replacing item.items with a sublist,
            // which changes the item itself. For example, 6 books with 4 slots keep books 0 to 3.
            if (item.items.size() > rootContainer.getChildCount()) {
                item.items = item.items.subList(0, rootContainer.getChildCount());
            }

            for (int i = 0; i < item.items.size(); i++) {
                // Each shown slot must hold a LinearLayout whose first three children are the
                // cover, title and label views, in that order.
                rootContainer.getChildAt(i).setVisibility(View.VISIBLE);

                FrameLayout child = (FrameLayout) rootContainer.getChildAt(i);
                LinearLayout childContainer = (LinearLayout) child.getChildAt(0);

                ImageView cover = (ImageView) childContainer.getChildAt(0);
                TextView title = (TextView) childContainer.getChildAt(1);
                SuperTextView bookType = (SuperTextView) childContainer.getChildAt(2);

                GlideImageLoader.load(item.items.get(i).cover_url, cover);
                title.setText(item.items.get(i).book_title);

                bookType.setText(BookUtils.getBookLabel(item.items.get(i)));
            }
        }
    }

    private void handleStyle2(BaseViewHolder helper, WrapBookInfo item, int adjustPos) {
        // Style 2 binds from item.item, the single book, rather than from the item.items list.
        helper.setText(R.id.book_title, item.item.book_title)
                .setText(R.id.book_desc, item.item.book_intro)
                .setText(R.id.author, item.item.author_name)
                .setText(R.id.book_label, BookUtils.getBookLabel(item.item))
                .setText(R.id.book_status, BookUtils.getBookStatus(item.item));

        // 封面所在的 ImageView
        ImageView cover = helper.getView(R.id.cover);
        helper.setVisible(R.id.bottom_container, true);

        // The cover's layout params are overwritten on each bind with the constructor's pixel
        // size, whatever size the layout file declares.
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
        cover.setLayoutParams(lp);

        GlideImageLoader.load(item.item.cover_url, cover);
        BookUtils.setStatusBg(helper.getView(R.id.book_status), item.item);

        // The whole row opens the book detail screen with this book's id.
        helper.getConvertView().setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/detail", "book_id", item.item.book_id);
        });
    }
}
