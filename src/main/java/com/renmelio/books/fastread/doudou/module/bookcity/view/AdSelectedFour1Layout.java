/*
 * Shows a titled horizontal row of books from StyleFourAdapter, with ads inserted into the book
 * list before the row is set up. The first refresh after creation or reset builds the adapter over
 * bean.list and requests one or two ads through AdUtils.fetchAdUtil. Each result marks its slot in
 * mArray, and each loaded ad is inserted into bean.list as a BookInfo that carries the ad view.
 * When slots 0 and 5 are both marked, RecyclerViewHelper.initRecyclerViewH sets up the container
 * with the adapter. Later refresh calls only update the header until reset drops the adapter and
 * the slot marks.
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
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.StyleFourAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.MyHorizontalRecyclerView;

public class AdSelectedFour1Layout extends LinearLayout implements IRefresh<SelectedBean> {
    protected TextView mLabel;
    protected MyHorizontalRecyclerView mContainer;
    protected TextView mMore;
    protected LinearLayout mChangeContainer;
    protected ImageView mChangeTip;
    protected LinearLayout mDivider;
    /**
     * Kept so a rebuild removes the old spacing decoration before adding a new one, rather than
     * stacking them.
     */
    RecyclerView.ItemDecoration mItemDecoration;
    ItemRefreshBean mItemRefreshBean;
    protected TextView mSubTitle;

    /**
     * Non-null means the row has been built, so refresh stops after updating the header.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Slot position mapped to finished (ad loaded or failed). RecyclerViewHelper.initRecyclerViewH runs only after both keys 0
     * and 5 are true.
     */
    private SparseBooleanArray mArray = new SparseBooleanArray();
    private String mType;

    public AdSelectedFour1Layout(Context context) {
        super(context);
        init();
    }

    public AdSelectedFour1Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour1Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_four_layout, this);
        initView(view);
    }

    private void initView(View view) {
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mMore = view.findViewById(R.id.more);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mContainer = view.findViewById(R.id.container);
        mDivider = view.findViewById(R.id.divider);
        // The more text opens a list page for the current section type.
        view.findViewById(R.id.more).setOnClickListener(v -> {
            onViewClicked();
        });
    }

    @Override
    public void refresh(final SelectedBean bean, Object tag) {
        if (bean == null || tag == null) {
            return;
        }

        // A non-null tag must be an ItemRefreshBean, or the cast throws.
        mItemRefreshBean = (ItemRefreshBean) tag;
        mLabel.setText(mItemRefreshBean.selectionName);
        if(TextUtils.isEmpty(mItemRefreshBean.subTitle)){
            DisplayUtils.gone(mSubTitle);
        }else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }
        inVisibleMoreEntry(mItemRefreshBean.type);
        mType = mItemRefreshBean.type;

        // Label text, subtitle and more entry are updated on every call, but the icon, spacing,
        // adapter and ad requests are set up once per build.
        if (mAdapter != null) return;
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (mItemDecoration != null) {
            mContainer.removeItemDecoration(mItemDecoration);
        }
        // A transparent 20 dp divider that serves only as spacing between row items.
        mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext())
                .size(DisplayUtils.dip2px(getContext(), 20))
                .color(getResources().getColor(R.color.transparent))
                .build();
        mContainer.addItemDecoration(mItemDecoration);

        // bean.list must be non-null here, since its size is read right after.
        mAdapter = new StyleFourAdapter(getContext(), bean.list, mType);
        int size = bean.list.size();
        // The first slot uses page 12. The second uses page 13 and is requested only for more than
        // four books; otherwise it is marked finished before slot 0 is requested (an ad may answer
        // at once), so slot 0's result alone triggers RecyclerViewHelper.initRecyclerViewH.
        if (size > 4) {
            refreshAd(5, bean,ADConfigBean.POSITION_XINSHUQIANGXIANGUANGGAO_JX_8);
        } else {
            mArray.put(5, true);
        }
        refreshAd(0, bean,ADConfigBean.POSITION_XINSHUQIANGXIANGUANGGAO_JX_7);
    }

    @Override
    public void reset() {
        // Clearing the slot marks and the adapter makes the next refresh rebuild the row and
        // request ads again.
        if (mArray != null) {
            mArray.clear();
        }
        mAdapter = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onViewClicked() {
        ARouterUtils.toActivity("/book/new_book_or_attract", "type", mType);
        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_xinshuqiangxian", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN9_MORE);
        });
    }

    /**
     * Ignores type and always makes the more entry visible.
     */
    private void inVisibleMoreEntry(String type) {
        DisplayUtils.visible(mMore);
    }

    public void refreshAd(final int pos,final SelectedBean selectBean, int page) {
        // Casts the context to Activity, so this view must be created with an Activity context.
        AdUtils.fetchAdUtil((Activity) getContext(), null, null,page, 2,
                R.layout.item_ad_selected_item_four_layout, new BaseAdListener() {
                    @Override
                    public void onAdLoadSucceeded(View adView) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.adview = adView;
                        mArray.put(pos, true);
                        // Slot 0 inserts at index 0. Slot 5 inserts at index 5, or at 6 once slot
                        // 0 is marked, whether slot 0 loaded or failed.
                        int index = 0;
                        if (pos == 0) {
                            index = pos;
                        }
                        if (pos == 5) {
                            index = pos;
                            if (mArray.get(0)) {
                                index++;
                            }
                        }
                        // An index equal to the size appends to the end, and a larger index skips
                        // the insert. For example, with five books and slot 0 already inserted,
                        // the size is 6 and slot 5 goes in at index 6, the end.
                        if (index <= selectBean.list.size()) {
                            if (index < selectBean.list.size()) {
                                BookInfo info = selectBean.list.get(index);
                                // An ad already at that index is replaced rather than stacked
                                // beside the new one.
                                if (info != null && info.adview != null) {
                                    selectBean.list.remove(index);
                                }
                            }
                            selectBean.list.add(index, bookInfo);
                        }
                        // Whichever slot finishes last triggers RecyclerViewHelper.initRecyclerViewH.
                        if (mArray.get(0) && mArray.get(5)) {
                            RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                        }
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // A failed slot still counts as finished, so the row is built with books
                        // only.
                        mArray.put(pos, true);
                        if (mArray.get(0) && mArray.get(5)) {
                            RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                        }
                    }

                    // Close, click and raw-advert callbacks are ignored.
                    @Override
                    public void onADClosed() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onBackAd(Object advert) {

                    }
                });
    }

    @Override
    public void onError(int code, String message) {
    }
}
