/*
 * Builds one horizontally scrolling book-city section: a header (a label with an icon, an optional
 * subtitle and a more entry that is hidden) above a MyHorizontalRecyclerView. init inflates the
 * shared item_ad_selected_four_layout into this view and binds its children. refresh fills the
 * header text on every call, but it creates the adapter, the item spacing and the label icon only
 * while mAdapter is null. reset clears mAdapter so the next refresh rebuilds the list from the new
 * SelectedBean; without reset, later refreshes change only the header text.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.divider.VerticalDividerItemDecoration;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.HotCategoryAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.StyleFourAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.MyHorizontalRecyclerView;

public class AdSelectedFour5Layout extends LinearLayout implements IRefresh<SelectedBean> {


    protected TextView mLabel;

    protected TextView mSubTitle;

    protected TextView mMore;

    protected ImageView mChangeTip;

    protected LinearLayout mChangeContainer;

    protected MyHorizontalRecyclerView mContainer;

    protected LinearLayout mDivider;

    /**
     * Set by refresh and cleared by reset; a non-null value means the list has already been built.
     */
    RecyclerView.Adapter mAdapter;

    private String mType;

    /**
     * Kept so the previous spacing can be removed before a new one is added.
     */
    RecyclerView.ItemDecoration mItemDecoration;

    ItemRefreshBean mItemRefreshBean;


    public AdSelectedFour5Layout(Context context) {
        super(context);
        init();
    }


    public AdSelectedFour5Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour5Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Each constructor calls this, so the header and list views exist before any refresh.
     */
    private void init() {
        setOrientation(VERTICAL);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_four_layout, this);

        initView(view);
    }

    @Override
    public void refresh(SelectedBean selectedBean, Object o) {
        if (selectedBean == null || o == null) {
            return;
        }

        mItemRefreshBean = (ItemRefreshBean) o;
        mLabel.setText(mItemRefreshBean.selectionName);

        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        // The type is passed but not read, so the more entry is hidden for every type.
        inVisibleMoreEntry(mItemRefreshBean.type);

        mType = mItemRefreshBean.type;
        // Once the adapter is built, later calls reuse it and its list, so a changed
        // selectedBean.list is shown only after reset.
        if (mAdapter == null) {


            mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
            // RecyclerView keeps every decoration that is added, so without this removal each
            // rebuild would add another gap between items.
            if (mItemDecoration != null) {
                mContainer.removeItemDecoration(mItemDecoration);
            }
            // A switch on a String throws NullPointerException when mType is null, so the refresh
            // bean must carry a type.
            switch (mType) {
                case "nanpin_remenfenlei":
                case "nvpin_remenfenlei": {
                    // These two types get a 7dp transparent gap and a HotCategoryAdapter whose
                    // third argument is 1 for nanpin_remenfenlei and 2 for nvpin_remenfenlei.
                    mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext())
                            .size(DisplayUtils.dip2px(getContext(), 7))
                            .color(getResources().getColor(R.color.transparent)).build();
                    mContainer.addItemDecoration(mItemDecoration);
                    mAdapter = new HotCategoryAdapter(getContext(), selectedBean.list, "nanpin_remenfenlei".equals(mType) ? 1 : 2);
                    break;
                }
                default: {
                    // Every other type gets a wider 20dp transparent gap and a StyleFourAdapter
                    // that receives the type string itself.
                    mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext())
                            .size(DisplayUtils.dip2px(getContext(), 20))
                            .color(getResources().getColor(R.color.transparent)).build();
                    mContainer.addItemDecoration(mItemDecoration);
                    mAdapter = new StyleFourAdapter(getContext(), selectedBean.list, mType);
                    break;
                }
            }
            RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
        }
    }


    @Override
    public void onError(int code, String mes) {
    }

    @Override
    public void reset() {
        // Makes the next refresh rebuild the adapter, the spacing and the icon.
        mAdapter = null;
    }

    private void initView(View view) {
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mMore = view.findViewById(R.id.more);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mContainer = view.findViewById(R.id.container);
        mDivider = view.findViewById(R.id.divider);

    }

    private void inVisibleMoreEntry(String type) {
        DisplayUtils.gone(mMore);
    }

}
