/*
 * Shows a horizontally scrolling book section whose list gets one ad view inserted at position 1
 * before the adapter is built. refresh updates the header and spacing on each call. It starts an
 * ad fetch only when the list is non-empty and either no adapter exists or a category switch is
 * pending; the ad callbacks, on success or failure, then create the StyleFourAdapter. Tapping the
 * change container sets mSwitch, spins mChangeTip and asks BookCityUtils to switch category
 * through a BookCityPresenter. mSwitch is cleared by onError and by the ad callbacks, and the spin
 * stops in refresh and in onError. Detaching emits ACTION_DESTORY on lifeCyclerSubject, the
 * subject the presenter was built with.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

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
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.MyHorizontalRecyclerView;

public class AdSelectedFour6Layout extends LinearLayout implements IRefresh<SelectedBean> {


    protected TextView mLabel;

    protected TextView mSubTitle;

    protected TextView mMore;

    protected ImageView mChangeTip;

    protected LinearLayout mChangeContainer;

    protected MyHorizontalRecyclerView mContainer;

    protected LinearLayout mDivider;

    RecyclerView.Adapter mAdapter;

    private String mType;

    RecyclerView.ItemDecoration mItemDecoration;

    ItemRefreshBean mItemRefreshBean;

    /**
     * True from a tap on the change container until the next ad callback or onError. While it is
     * true, refresh fetches a fresh ad even when an adapter exists.
     */
    boolean mSwitch;

    /**
     * Field initializers run before the constructor body, so this subject already exists when init
     * hands it to the presenter.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();


    public AdSelectedFour6Layout(Context context) {
        super(context);
        init();
    }


    public AdSelectedFour6Layout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedFour6Layout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_four_layout, this);

        initView(view);
    }

    @Override
    public void refresh(SelectedBean selectedBean, Object o) {
        if (selectedBean == null || o == null) {
            return;
        }

        // Stops the spin started by onViewClicked whenever new data arrives.
        BookCityUtils.rotateCancel(mChangeTip);

        mItemRefreshBean = (ItemRefreshBean) o;
        // Here the label comes from the SelectedBean name, while the subtitle and type come from
        // the refresh bean.
        mLabel.setText(selectedBean.name);

        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        inVisibleMoreEntry(mItemRefreshBean.type);

        mType = mItemRefreshBean.type;

        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        // The decoration is rebuilt on every refresh; removing the old one first keeps a single
        // 20dp gap between items.
        if (mItemDecoration != null) {
            mContainer.removeItemDecoration(mItemDecoration);
        }

        mItemDecoration = new VerticalDividerItemDecoration.Builder(getContext())
                .size(DisplayUtils.dip2px(getContext(), 20))
                .color(getResources().getColor(R.color.transparent)).build();
        mContainer.addItemDecoration(mItemDecoration);

        // A null or empty list skips the ad fetch, so no new adapter is created and the list stays
        // as it was.
        if (selectedBean.list != null && selectedBean.list.size() > 0) {
            if (mAdapter == null || mSwitch) {
                // Requests ad 19 for slot 1; the adapter appears only after one of the ad
                // callbacks runs.
                refreshAd(1, selectedBean, 19);
            }
        }
    }


    @Override
    public void onError(int code, String mes) {
        // Ends a pending switch, so a later refresh fetches again only if the adapter is null.
        mSwitch = false;
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {
        // Clearing the slot marks and the adapter makes the next refresh fetch the ad and rebuild
        // the list.
        if (mArray != null) {
            mArray.clear();
        }
        mAdapter = null;
    }

    BookCityPresenter presenter;

    private void initView(View view) {
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mMore = view.findViewById(R.id.more);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mContainer = view.findViewById(R.id.container);
        mDivider = view.findViewById(R.id.divider);

        view.findViewById(R.id.change_container).setOnClickListener(v -> onViewClicked());
    }

    public void onViewClicked() {
        mSwitch = true;
        BookCityUtils.rotate(mChangeTip);
        BookCityUtils.switchMaleCategory(mItemRefreshBean, this, null, presenter);
    }

    private void inVisibleMoreEntry(String type) {
        // Only this type shows the more text and the change tip; for any other type their
        // visibility is left as it was.
        if (TextUtils.equals(type, "nanpin_huanfenlei_3")) {
            mMore.setText("换分类");
            mMore.setVisibility(VISIBLE);
            mChangeTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Keys are ad slot positions; a true value means the fetch for that slot has finished, whether
     * it succeeded or failed.
     */
    private SparseBooleanArray mArray = new SparseBooleanArray();

    public void refreshAd(int pos, SelectedBean selectedBean, int mAdId) {
        // getContext() must be an Activity, otherwise the cast throws ClassCastException before
        // any request is made.
        AdUtils.fetchAdUtil((Activity) getContext(), null, null, mAdId, 2, R.layout.item_ad_selected_item_four_layout, new BaseAdListener() {
            @Override
            public void onAdLoadSucceeded(View view) {
                mSwitch = false;
                BookInfo bookInfo = new BookInfo();
                bookInfo.adview = view;
                // pos must be a valid insertion index, from 0 to size. An earlier ad at index 1 is
                // removed first, so repeated switches replace the ad instead of stacking it: [A,
                // oldAd, B] becomes [A, B] and then [A, newAd, B].
                if (pos <= selectedBean.list.size()) {
                    if (selectedBean.list.size() > 1 && selectedBean.list.get(1).adview != null) {
                        selectedBean.list.remove(1);
                    }
                    selectedBean.list.add(pos, bookInfo);
                }
                mArray.put(pos, true);
                // The adapter is built only once slot 1 has finished, and it wraps
                // selectedBean.list itself, which was just changed in place.
                if (mArray.get(1)) {
                    mAdapter = new StyleFourAdapter(getContext(), selectedBean.list, mType);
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
            public void onBackAd(Object o) {
            }

            @Override
            public void onAdLoadFailed() {
                // On failure the list is shown without a new ad; any ad already at index 1 stays
                // in place.
                mSwitch = false;
                mArray.put(pos, true);
                if (mArray.get(1)) {
                    mAdapter = new StyleFourAdapter(getContext(), selectedBean.list, mType);
                    RecyclerViewHelper.initRecyclerViewH(getContext(), mContainer, mAdapter);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

}
