/*
 * Drives a RecyclerView of book-city rows, with an optional single header and footer around a list
 * of SelectedBean items. getItemViewType maps each position to the header, the footer, or an
 * integer type that BookCityUtils derives from the bean's type string, and onCreateViewHolder
 * picks a matching layout for that type. Each item layout it creates is sized to full width and,
 * if it implements IRefresh, kept in mRefreshList so reset() can later reach it. onBindViewHolder
 * feeds each such view its bean plus a refresh bean built from the tab type and the data index.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedEightLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFiveLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour1Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour2Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour3Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour4Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour5Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedFour6Layout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedOneLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedSevenLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedSixLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedThreeLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.AdSelectedTwoLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.DefaultItemLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.view.IRefresh;

import java.util.ArrayList;
import java.util.List;

/**
 * 优选头部布局适配器
 */
public class SelectedTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<SelectedBean> mDatas;
    private int mTabType;
    /**
     * Header and footer types differ from the item types 1 to 14, so the create and bind switches
     * can tell them apart from data rows.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000112;
    protected View mHeaderView;
    protected View mFooterView;

    /**
     * Gains one entry for each IRefresh layout built in onCreateViewHolder and is emptied only by
     * clear().
     */
    private List<IRefresh> mRefreshList = new ArrayList<>();

    public SelectedTopAdapter(Context context, List<SelectedBean> datas, int tabType) {
        mContext = context;
        mDatas = datas;
        mTabType = tabType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 4 and types 10 to 14 get the six Four layouts. Any type not listed, such as 9,
        // falls to DefaultItemLayout, which is sized but never refreshed in onBindViewHolder.
        switch (viewType) {
            case 1:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedOneLayout(parent.getContext())));
                break;
            case 2:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedTwoLayout(parent.getContext())));
                break;
            case 3:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedThreeLayout(parent.getContext())));
                break;
            case 4:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour1Layout(parent.getContext())));
                break;
            case 5:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFiveLayout(parent.getContext())));
                break;
            case 6:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedSixLayout(parent.getContext())));
                break;
            case 7:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedSevenLayout(parent.getContext())));
                break;
            case 8:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedEightLayout(parent.getContext())));
                break;
            case 10:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour2Layout(parent.getContext())));
                break;
            case 11:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour3Layout(parent.getContext())));
                break;
            case 12:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour4Layout(parent.getContext())));
                break;
            case 13:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour5Layout(parent.getContext())));
                break;
            case 14:
                holder = new BaseViewHolder(wrapItemView(new AdSelectedFour6Layout(parent.getContext())));
                break;
            case HEADER_VIEW:
                // The header and footer holders wrap the one stored view of each, so at most one
                // header and one footer can appear.
                holder = new BaseViewHolder(mHeaderView);
                break;
            case FOOTER_VIEW:
                holder = new BaseViewHolder(mFooterView);
                break;
            default:
                holder = new BaseViewHolder(wrapItemView(new DefaultItemLayout(parent.getContext())));
                break;
        }
        return holder;
    }

    /**
     * Gives the view match-parent width and wrap-content height, and registers it for reset() when
     * it implements IRefresh.
     */
    private ViewGroup wrapItemView(ViewGroup itemView){
        itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(itemView instanceof IRefresh){
            mRefreshList.add((IRefresh) itemView);
        }
        return itemView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder bvh = (BaseViewHolder) holder;
        // Header, footer and default rows match no case and are left as built; only the typed
        // layouts are refreshed.
        switch (getItemViewType(position)){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                View itemView = bvh.getConvertView();
                // The data index passed on is the adapter position minus the header count. With a
                // header, position 3 refreshes mDatas index 2.
                if (itemView instanceof IRefresh) {
                    ((IRefresh) itemView).refresh(getItem(position), BookCityUtils.getItemRefreshBean(mTabType, position-getHeaderViewsCount(), mDatas, this));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The total is the data count plus at most one header and one footer; for example, 5 beans
        // with both give 7.
        return mDatas.size() + getHeaderViewsCount() + getFooterViewsCount();
    }

    public int getHeaderViewsCount() {
        return mHeaderView == null ? 0 : 1;
    }

    public int getFooterViewsCount() {
        return mFooterView == null ? 0 : 1;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * A first header reports an insertion at position 0, which shifts every data row down by one.
     * Replacing an existing header only reports a change there.
     */
    public void addHeaderView(View headerView) {
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boolean isNew = mHeaderView == null;
        mHeaderView = headerView;
        if (isNew) {
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void addFooterView(View footerView) {
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        boolean isNew = mFooterView == null;
        mFooterView = footerView;
        if (isNew) {
            // getItemCount already counts the new footer at this point, so count minus one is its
            // position: 5 beans plus a header give 7, with the footer at 6.
            notifyItemInserted(getItemCount() - 1);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so with a header, a footer and no data, position 0 is the
        // header and position 1 the footer.
        if(mHeaderView != null && position == 0){
            return HEADER_VIEW;
        }
        if(mFooterView != null && position == getItemCount() - 1){
            return FOOTER_VIEW;
        }
        // Any other position maps into mDatas after subtracting the header count, and the bean's
        // type string goes through BookCityUtils.getIntType to choose the layout in
        // onCreateViewHolder.
        return BookCityUtils.getIntType(mDatas.get(position-getHeaderViewsCount()).type);
    }

    public SelectedBean getItem(int position){
        int dataPosition = position-getHeaderViewsCount();
        return mDatas.get(dataPosition);
    }

    /**
     * Swaps the list reference without copying and redraws all rows. Views already in mRefreshList
     * stay registered.
     */
    public void setDatas(List<SelectedBean> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<SelectedBean> getDatas() {
        return mDatas;
    }

    /**
     * Calls reset on every IRefresh view created so far, skipping null entries, whether or not the
     * view is still on screen.
     */
    public void reset(){
        for(IRefresh refresh : mRefreshList){
            if(refresh != null){
                refresh.reset();
            }
        }
    }

    /**
     * Only forgets the registered views. It does not reset them, and it leaves the data, header
     * and footer alone.
     */
    public void clear(){
        mRefreshList.clear();
    }
}
