/*
 * Binds bookshelf entries to item_shelf_layout cells and extends the base adapter's view type and
 * count rules with an edit mode. An entry whose id is SHELF_ADD_ID is drawn as the add-book tile,
 * the id "empty" gives a blank placeholder, and any other id is a real book with cover, title,
 * category label, update badge and download count. When edit mode is on, the header is dropped:
 * getHeaderViewsCount returns 0, getItemViewType skips it, and getItemCount reports one fewer item
 * than the base count. Checkboxes appear only on real books in edit mode.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.List;

public class BookShelfAdapter extends BaseQuickAdapter<BookInfo> {

    private boolean isEditable;

    public BookShelfAdapter(Context context, List<BookInfo> datas) {
        super(context, datas);
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.item_shelf_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, BookInfo book, int position) {

        ImageView bookImageView = holder.getView(R.id.cover);
        // Each branch sets the visibility of every view it touches, because a recycled cell may
        // have shown a different kind of entry before.
        if (BookInfo.SHELF_ADD_ID.equals(book.book_id)) {
            bookImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.setImageResource(R.id.cover, R.mipmap.ic_add_shelf_btn_bg);
            holder.setBackgroundRes(R.id.cover, R.drawable.ic_book_cover_bg);
            DisplayUtils.visible(holder.getView(R.id.card));
            DisplayUtils.invisible(holder.getView(R.id.book_title));
            DisplayUtils.invisible(holder.getView(R.id.sort_label));
            DisplayUtils.invisible(holder.getView(R.id.checkbox));
        } else if ("empty".equals(book.book_id)) {//显示空白图
            holder.setImageResource(R.id.cover, 0);
            holder.setBackgroundRes(R.id.cover, 0);
            DisplayUtils.invisible(holder.getView(R.id.card));
            DisplayUtils.invisible(holder.getView(R.id.book_title));
            DisplayUtils.invisible(holder.getView(R.id.sort_label));
            DisplayUtils.invisible(holder.getView(R.id.checkbox));
        } else {
            bookImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.setBackgroundRes(R.id.cover, R.drawable.ic_book_cover_bg);
            DisplayUtils.visible(holder.getView(R.id.card));
            DisplayUtils.visible(holder.getView(R.id.book_title));
            DisplayUtils.visible(holder.getView(R.id.checkbox));
            // The cover_url value "cover" loads the bundled cover image instead of a URL.
            if (!TextUtils.isEmpty(book.cover_url) && book.cover_url.equals("cover")) {
                GlideImageLoader.load(R.mipmap.cover, bookImageView);
            } else {
                GlideImageLoader.load(book.cover_url, bookImageView);
            }
        }
        DisplayUtils.gone(holder.getView(R.id.download_chapter_count));
        if (isEditable) {
            // checkbox_select appears for every entry in edit mode, and is hidden again further
            // down for selected real books.
            DisplayUtils.visible(holder.getView(R.id.checkbox_select));
        } else {
            DisplayUtils.invisible(holder.getView(R.id.checkbox_select));

            int downloadCount = MMKVUserManager.getInstance().getBookDownloadChapterCount(book.book_id);
            if (downloadCount != 0) {
                DisplayUtils.visible(holder.getView(R.id.download_chapter_count));
                // Reads "downloaded" alone when the count equals chapter_count as a string, and
                // otherwise adds "N chapters".
                holder.setText(R.id.download_chapter_count, "已下载" + (TextUtils.equals(String.valueOf(downloadCount), book.chapter_count) ? "" : (downloadCount + "章")));

            }
        }


        holder.setText(R.id.book_title, book.book_title);

        final String label = BookUtils.getBookLabel(book);

        if (!TextUtils.isEmpty(label)) {
            holder.setText(R.id.sort_label, label);
            DisplayUtils.visible(holder.getView(R.id.sort_label));
        } else {
            holder.setText(R.id.sort_label, "");
            DisplayUtils.invisible(holder.getView(R.id.sort_label));
        }


        CheckBox checkBox = holder.getView(R.id.checkbox);
        checkBox.setChecked(false);
        checkBox.setFocusable(false);
        // 编辑状态直接显示选择框
        if (isEditable) {
            // The add tile, the placeholder and an entry without an id get no checkbox, so they
            // cannot be selected.
            if (isInvalidBook(book.book_id)) {
                //不可点击
                DisplayUtils.invisible(checkBox);
            } else {
                DisplayUtils.visible(checkBox);
                // A selected book shows the checked checkbox in place of checkbox_select.
                holder.getView(R.id.checkbox_select).setVisibility(book.is_selected ? View.GONE : View.VISIBLE);
                checkBox.setChecked(book.is_selected);
            }
        } else {
            DisplayUtils.invisible(checkBox);
        }

        TextView updateLabel = holder.getView(R.id.label);
        if (book.is_updated) {
            DisplayUtils.visible(updateLabel);
            updateLabel.setText("更新");
        } else {
            DisplayUtils.invisible(updateLabel);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && !isEditable && position == 0) {
            return 273;
        }
        // The empty view is used only when there is no data, header or footer and an empty view
        // has been set.
        if (mData.size() + getHeaderViewsCount() + getFooterViewsCount() == 0 && mEmptyView != null) {
            return 1365;
        }

        // With load more on, the loading view is always last and the footer sits just before it;
        // without it, the footer is last.
        if (mIsLoadMoreEnable) {
            if (position == getItemCount() - 1) {
                return 546;
            }
            if (mFooterView != null && position == getItemCount() - 2) {
                return 819;
            }
        } else if (mFooterView != null && position == getItemCount() - 1) {
            return 819;
        }
        // Normal entries are mapped to data indexes by subtracting the header count, which is 0 in
        // edit mode.
        return getDefItemViewType(position - getHeaderViewsCount());
    }

    @Override
    public int getItemCount() {
        int n = super.getItemCount();
        // In edit mode the count is one lower than the base class reports, so the last position
        // the base class would show is left out.
        if (isEditable) {
            n--;
        }
        return n;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Records the parent view the first time a holder is created, for use by the base adapter.
        if (mParentView == null) {
            mParentView = parent;
        }
        BaseViewHolder vh;
        switch (viewType) {
            case 1365:
                vh = new BaseViewHolder(mEmptyView);
                break;
            case 273:
                vh = new BaseViewHolder(mHeaderView);
                break;
            case 819:
                vh = new BaseViewHolder(mFooterView);
                break;
            case 546:
                vh = new BaseViewHolder(mLoadingView);
                break;
            case 2457:
                // 2457 inflates a new empty_container view for each holder, instead of reusing a
                // shared view like the other special types.
                vh = new BaseViewHolder(mLayoutInflater.inflate(R.layout.empty_container, parent, false));
                break;
            default:
                vh = onCreateDefViewHolder(parent, viewType);
                // The holder is stored on its item view under view_holder_tag before the click
                // listeners are attached.
                vh.itemView.setTag(R.id.view_holder_tag, vh);
                _initItemClickListener(vh);
                break;
        }
        return vh;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
        this.notifyDataSetChanged();
    }

    public boolean isEditable() {
        return isEditable;
    }

    public static boolean isInvalidBook(String bookId){
        return TextUtils.isEmpty(bookId) || BookInfo.SHELF_ADD_ID.equals(bookId) || "empty".equals(bookId);
    }

    @Override
    public int getHeaderViewsCount() {
        if(isEditable){
            return 0;
        }else{
            return super.getHeaderViewsCount();
        }
    }
}
