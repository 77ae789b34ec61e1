/*
 * Renders a titled section header over a horizontal row of books and inserts up to two ad views,
 * for slots 2 and 4, into the book list the adapter reads. On the first refresh after construction
 * or reset, it builds the adapter and requests an ad for each slot the list is long enough for,
 * marking the other slots settled in mArray. Each ad callback, on success or on failure, marks its
 * slot settled, and the adapter is attached to the container once both slots have settled. Which
 * ad spaces are used, and whether the more entry shows, depend on the section type string.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.divider.VerticalDividerItemDecoration;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.MaleOrFemaleWeekAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.MyHorizontalRecyclerView;

public class AdSelectedFour3Layout extends LinearLayout implements IRefresh<SelectedBean> {


    protected TextView mLabel;
    protected TextView mSubTitle;
    protected TextView mMore;
    protected ImageView mChangeTip;
    protected LinearLayout mChangeContainer;
    protected MyHorizontalRecyclerView mContainer;
    protected LinearLayout mDivider;
    private String mType;

    private RecyclerView.Adapter mAdapter;

    /**
     * Replaced on each rebuild; the old spacer is removed first so only one 10dp gap applies.
     */
    RecyclerView.ItemDecoration mItemDecoration;
    ItemRefreshBean mItemRefreshBean;

    /**
     * Keyed by ad slot 2 or 4: true means the request finished or was skipped. Unset keys read as
     * false, holding back the row until both are true.
     */
    private SparseBooleanArray mArray = new SparseBooleanArray();

    public AdSelectedFour3Layout(Context context) {
        super(context);
        init();
    }

    public AdSelectedFour3Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour3Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_four_layout, this);
        initView(mView);
    }


    @Override
    public void onError(int type, String msg) {

    }

    @Override
    public void refresh(SelectedBean selectedBean, Object objs) {
        // Both arguments are required, and objs must be an ItemRefreshBean or the cast throws
        // ClassCastException.
        if (selectedBean == null || objs == null) {
            return;
        }

        mItemRefreshBean = (ItemRefreshBean) objs;
        mLabel.setText(mItemRefreshBean.selectionName);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        inVisibleMoreEntry(mItemRefreshBean.type);

        mType = mItemRefreshBean.type;
        // Only the first refresh after construction or reset builds the row and requests ads;
        // later calls update just the header.
        if (mAdapter == null) {
            mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);


            if (mItemDecoration != null) {
                mContainer.removeItemDecoration(mItemDecoration);
            }

            mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext()).size(DisplayUtils.dip2px(getContext(), 10)).color(getResources().getColor(R.color.transparent)).build();
            mContainer.addItemDecoration(mItemDecoration);

            // selectedBean.list goes to the adapter and is the same list the ad callbacks insert
            // into before the row is attached.
            mAdapter = new MaleOrFemaleWeekAdapter(getContext(), selectedBean.list, mItemRefreshBean.tabType);
            int size = selectedBean.list.size();
            // Slot 2 needs at least two books and slot 4 at least four. Each ad space is the MALE_
            // constant when the type is nanpin_benzhouresou and the FEMALE_ one for any other
            // type.
            if (size > 1) {
                refreshAd(2, selectedBean, TextUtils.equals("nanpin_benzhouresou", mType) ? ADConfigBean.POSITION_MALE_BENZHOURESOU_MP_1 : ADConfigBean.POSITION_FEMALE_BENZHOURESOU_NP_1);
            } else {
                mArray.put(2, true);
            }
            if (size > 3) {
                refreshAd(4, selectedBean, TextUtils.equals("nanpin_benzhouresou", mType) ? ADConfigBean.POSITION_MALE_BENZHOURESOU_MP_2 : ADConfigBean.POSITION_FEMALE_BENZHOURESOU_NP_2);
            } else {
                mArray.put(4, true);
                // With no slot 4 request, the row is drawn here if slot 2 has already settled, as
                // when the list has at most one book or slot 2's ad already answered; otherwise
                // slot 2's callback draws it.
                if (mArray.get(2) && mArray.get(4)) {
                    RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                }
            }
        }
    }

    /**
     * Clearing the flags and the adapter makes the next refresh rebuild the row and fetch both ads
     * again.
     */
    @Override
    public void reset() {
        if (mArray != null) {
            mArray.clear();
        }
        mAdapter = null;
    }


    /**
     * Hides the more entry for the two benzhouresou types and shows it for any other type,
     * including null.
     */
    private void inVisibleMoreEntry(String type) {
        if ("nanpin_benzhouresou".equals(type)
                || "nvpin_benzhouresou".equals(type)) {
            DisplayUtils.gone(mMore);
        } else {
            DisplayUtils.visible(mMore);
        }
    }

    /**
     * Requests an ad for slot pos from the given ad space; the context must be an Activity or the
     * cast throws. Both outcomes mark the slot settled before checking whether the row can be
     * drawn.
     */
    public void refreshAd(final int pos, final SelectedBean selectedBean, int adSpace) {

        AdUtils.fetchAdUtil((Activity) getContext(), null, null, adSpace, 2, R.layout.item_male_or_female_week_layout, new BaseAdListener() {
            @Override
            public void onAdLoadSucceeded(View view) {
                BookInfo mBookInfo = new BookInfo();
                mBookInfo.adview = view;
                mArray.put(pos, true);
                // Slot 4 moves one place further if a slot 2 ad already sits at index 2. For example,
                // slot 4 after slot 2 goes in at index 5.
                int ad_pos = 0;
                if (pos == 2) {
                    ad_pos = pos;
                }
                if (pos == 4) {
                    ad_pos = pos;
                    // The list entry is checked and not just the flag, because a failed slot 2 is
                    // also marked settled but leaves a book at index 2. Slot 4 is requested only
                    // when the list has four or more books, so index 2 is there to read.
                    if (mArray.get(2) && selectedBean.list.get(2) != null
                            && selectedBean.list.get(2).adview != null) {
                        ad_pos++;
                    }
                }


                // An index beyond the end drops the ad while its slot stays settled. An existing
                // ad at the index is swapped out, and a book there is pushed one place right.
                if (ad_pos <= selectedBean.list.size()) {
                    if (ad_pos < selectedBean.list.size()) {
                        BookInfo info = selectedBean.list.get(ad_pos);
                        if (info != null && info.adview != null) {
                            selectedBean.list.remove(ad_pos);
                        }
                    }
                    selectedBean.list.add(ad_pos, mBookInfo);
                }

                // Whichever of the two slots settles last attaches the adapter, so the list is
                // drawn with its ads in place.
                if (mArray.get(2) && mArray.get(4)) {
                    RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                }

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoadFailed() {
                // A failure still settles the slot, so the row is not held back by a missing ad.
                mArray.put(pos, true);
                if (mArray.get(2) && mArray.get(4)) {
                    RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                }
            }

            @Override
            public void onBackAd(Object obj) {

            }
        });


    }

    private
    void initView(View view) {
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mMore = view.findViewById(R.id.more);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mContainer = view.findViewById(R.id.container);
        mDivider = view.findViewById(R.id.divider);
    }
}
