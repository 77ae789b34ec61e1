/*
 * Adapts a list of SelectedBookInfo rows to a RecyclerView with an optional single header at
 * position 0 and an optional single footer at the last position. Each row's type field selects its
 * layout: type 1 and type 2 get their own ad layouts fed with the row's list, and any other type
 * gets an empty default item. The data index is always the position minus the header count. For
 * example, with a header, three rows and a footer, the count is 5: position 0 is the header,
 * positions 1 to 3 are rows 0 to 2, and position 4 is the footer.
 */
package com.renmelio.books.fastread.doudou.module.book.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.module.book.bean.SelectedBookInfo;
import com.renmelio.books.fastread.doudou.module.book.view.AdBookDetailsOneLayout;
import com.renmelio.books.fastread.doudou.module.book.view.AdBookDetailsTwoLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.DefaultItemLayout;

import java.util.List;

/**
 * 书籍详情页Adapter
 */
public class BookDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //头部View
    public static final int HEADER_VIEW = 0x0111;
    //尾部View
    public static final int FOOTER_VIEW = 0x0112;

    protected View mHeaderView;
    protected View mFooterView;

    private List<SelectedBookInfo> mDatas;

    public BookDetailsAdapter(List<SelectedBookInfo> datas) {
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh;
        switch (viewType) {
            case 1:
                vh = new BaseViewHolder(wrapItemView(new AdBookDetailsOneLayout(parent.getContext())));
                break;
            case 2:
                vh = new BaseViewHolder(wrapItemView(new AdBookDetailsTwoLayout(parent.getContext())));
                break;
            case HEADER_VIEW:
                // The same header and footer views are reused for every holder made for them, so
                // each can appear only once in the list.
                vh = new BaseViewHolder(mHeaderView);
                break;
            case FOOTER_VIEW:
                vh = new BaseViewHolder(mFooterView);
                break;
            default:
                vh = new BaseViewHolder(wrapItemView(new DefaultItemLayout(parent.getContext())));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = ((BaseViewHolder) holder).getConvertView();
        // Default rows, the header and the footer are not bound; only types 1 and 2 receive data.
        switch (getItemViewType(position)) {
            case 1:
                if (view instanceof AdBookDetailsOneLayout) {
                    ((AdBookDetailsOneLayout) view).refresh(mDatas.get(position - getHeaderViewsCount()).list);
                }
                break;
            case 2:
                if (view instanceof AdBookDetailsTwoLayout) {
                    ((AdBookDetailsTwoLayout) view).refresh(mDatas.get(position - getHeaderViewsCount()).list);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + getHeaderViewsCount() + getFooterViewsCount();
    }

    /**
     * Returns 0 or 1, because the adapter holds at most one header and one footer.
     */
    public int getHeaderViewsCount() {
        return null == mHeaderView ? 0 : 1;
    }

    public int getFooterViewsCount() {
        return null == mFooterView ? 0 : 1;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Replaces any existing header. The first one added is announced as an insertion at 0, and
     * later ones as a change at 0.
     */
    public void addHeaderView(View headView) {
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boolean isNew = mHeaderView == null;
        mHeaderView = headView;
        if (isNew) {
            this.notifyItemInserted(0);
        } else {
            this.notifyItemChanged(0);
        }
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void addFooterView(View footView) {
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boolean isNew = mFooterView == null;
        mFooterView = footView;
        if (isNew) {
            // getItemCount already includes the new footer here, so count minus one is the
            // footer's position.
            this.notifyItemInserted(getItemCount() - 1);
        } else {
            this.notifyItemChanged(getItemCount() - 1);
        }
    }

    private ViewGroup wrapItemView(ViewGroup itemView) {
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return HEADER_VIEW;
        }
        if (mFooterView != null && position == getItemCount() - 1) {
            return FOOTER_VIEW;
        }
        // This is reached only for a negative position when there is no header, and it falls back
        // to the default layout.
        if (position - getHeaderViewsCount() < 0) {
            return 0;
        }
        return mDatas.get(position - getHeaderViewsCount()).type;
    }
}
