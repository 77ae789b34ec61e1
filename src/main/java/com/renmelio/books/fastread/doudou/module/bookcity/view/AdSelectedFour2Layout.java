/*
 * Renders a titled section header over a horizontal row of books and splices up to three ad views
 * into the same book list the adapter reads. On the first refresh after construction or reset, it
 * builds the adapter over the bean's list and then requests ads for slots 3, 4 and 0. Each ad
 * callback inserts its view at a computed index and marks its slot settled in mArray. The row is
 * attached to its recycler view only once slots 0, 3 and 4 have all settled, by load or by
 * failure, so it is drawn with every ad already in place. The more entry opens another screen,
 * passing the section type.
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

public class AdSelectedFour2Layout extends LinearLayout implements IRefresh<SelectedBean> {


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
     * Keyed by ad slot (0, 3 or 4): true means that slot's request has finished or was never
     * needed. Missing keys read as false, which holds the row back until every slot is marked.
     */
    private SparseBooleanArray mArray = new SparseBooleanArray();

    /**
     * Kept so a rebuild can remove the previous spacer before adding a new one, instead of
     * stacking another gap between items.
     */
    RecyclerView.ItemDecoration mItemDecoration;
    ItemRefreshBean mItemRefreshBean;

    public AdSelectedFour2Layout(Context context) {
        super(context);
        init();
    }

    public AdSelectedFour2Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour2Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    public void refresh(SelectedBean bean, Object objs) {
        // Both arguments are required, and objs is cast without a check, so any type other than
        // ItemRefreshBean throws ClassCastException.
        if (bean == null || objs == null) {
            return;
        }

        mItemRefreshBean = (ItemRefreshBean) objs;
        mLabel.setText(mItemRefreshBean.selectionName);
        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        inVisibleMoreEntry(mItemRefreshBean.type);

        mType = mItemRefreshBean.type;
        // A non-null adapter means the row is already built, so later refreshes only update the
        // header; reset() clears it to force a rebuild and fresh ad requests.
        if (mAdapter == null) {
            mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);

            if (mItemDecoration != null) {
                mContainer.removeItemDecoration(mItemDecoration);
            }

            mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext()).size(DisplayUtils.dip2px(getContext(), 20)).color(getResources().getColor(R.color.transparent)).build();
            mContainer.addItemDecoration(mItemDecoration);

            // bean.list goes to the adapter and is also the list the ad callbacks insert into
            // before the row is attached.
            mAdapter = new StyleFourAdapter(getContext(), bean.list, mType);

            // Slot 0 is always requested, last. Slot 3 needs more than two books, and slot 4 more
            // than three. Slots that will not be requested are marked settled before slot 0 is
            // requested (an ad may answer at once), so the all-settled check can still pass.
            int size = bean.list.size();
            if (size > 2) {
                refreshAd(3, bean, ADConfigBean.POSITION_ZHONGJIYOUHUO_JX_3);
            } else {
                mArray.put(3, true);
                mArray.put(4, true);
            }
            if (size > 3) {
                refreshAd(4, bean, ADConfigBean.POSITION_ZHONGJIYOUHUO_JX_4);
            } else {
                mArray.put(4, true);
            }
            refreshAd(0, bean, ADConfigBean.POSITION_ZHONGJIYOUHUO_JX_2);
        }
    }

    /**
     * Clearing the slot flags and the adapter makes the next refresh rebuild the row and request
     * all the ads again.
     */
    @Override
    public void reset() {
        if (mArray != null) {
            mArray.clear();
        }
        mAdapter = null;
    }

    /**
     * Opens the route with the current section type, then passes a stats-reporting callback to
     * BookCityUtils.takeIf along with the current item and a fixed key.
     */
    public void onViewClicked() {
        ARouterUtils.toActivity("/book/new_book_or_attract", "type", mType);

        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_zhongjiyouhuo", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN4_MORE);
        });
    }

    /**
     * Shows the more entry whatever the type.
     */
    private void inVisibleMoreEntry(String type) {
        DisplayUtils.visible(mMore);
    }


    /**
     * Requests one ad for slot pos from the given ad space; getContext() must be an Activity or
     * the cast throws. Success and failure both mark the slot settled and then check whether all
     * three slots are done, so a missing ad never blocks the row.
     */
    public void refreshAd(final int pos, final SelectedBean selectedBean, int adSpace) {

        AdUtils.fetchAdUtil((Activity) getContext(), null, null, adSpace, 2, R.layout.item_ad_selected_item_four_layout, new BaseAdListener() {
            @Override
            public void onAdLoadSucceeded(View view) {
                BookInfo mBookInfo = new BookInfo();
                mBookInfo.adview = view;
                mArray.put(pos, true);
                // The target index counts slots already settled ahead of this one. Slot 0 goes at
                // 0, and slot 3 at 3, plus one if slot 0 has settled. Slot 4 goes at 4, plus one
                // each for slots 0 and 3 if they have settled. For example, slot 4 arriving after
                // both goes in at index 6.
                int ad_pos = 0;
                if (pos == 0) {
                    ad_pos = pos;
                }
                if (pos == 3) {
                    ad_pos = pos;
                    if (mArray.get(0)) {
                        ad_pos++;
                    }
                }

                if (pos == 4) {
                    ad_pos = pos;
                    if (mArray.get(0)) {
                        ad_pos++;
                    }
                    if (mArray.get(3)) {
                        ad_pos++;
                    }
                }


                // An index past the end drops the ad, but its slot stays settled. An ad already at
                // the index is replaced, while a book there is shifted one place right.
                if (ad_pos <= selectedBean.list.size()) {
                    if (ad_pos < selectedBean.list.size()) {
                        BookInfo info = selectedBean.list.get(ad_pos);
                        if (info != null && info.adview != null) {
                            selectedBean.list.remove(ad_pos);
                        }
                    }
                    selectedBean.list.add(ad_pos, mBookInfo);
                }

                // Whichever slot settles last attaches the adapter, drawing the list with all
                // placed ads at once.
                if (mArray.get(0) && mArray.get(3) && mArray.get(4)) {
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
                // A failed slot still counts as settled, so the row appears without that ad.
                mArray.put(pos, true);
                if (mArray.get(0) && mArray.get(3) && mArray.get(4)) {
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
        view.findViewById(R.id.more).setOnClickListener(v -> {
			this.onViewClicked();
		});
    }
}
