/*
 * Shows a book-city section card: a header with label, optional subtitle and change button, one
 * featured book on top, up to three smaller books in a bottom row, and for some section types an
 * ad below. A parent feeds it through IRefresh.refresh with a SelectedBean and an ItemRefreshBean.
 * mShowNormalDatas remembers, per type, whether books are already bound, so repeat refreshes skip
 * rebinding. Clicking the change area clears that flag and the ad flag, spins the tip icon, and
 * asks BookCityUtils to reload, passing this view back as the refresh target. lifeCyclerSubject is
 * handed to the presenter and emits a destroy action when the view is detached.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;

public class AdSelectedTwoLayout extends LinearLayout implements View.OnClickListener, IRefresh<SelectedBean>{

    protected TextView mLabel, mSubTitle, mChange;

    protected LinearLayout mChangeContainer;

    protected ImageView mCover;

    protected TextView mBookTitle, mBookDesc;

    protected TextView mAuthor, mPeopleNum;

    protected SuperTextView mBookLabel,mBookStatus;

    protected RelativeLayout mRootContainer;

    protected LinearLayout mBottomContainer;

    protected LinearLayout mAdDivider;

    protected FrameLayout mAdContainer;

    protected LinearLayout mDivider;

    protected ImageView mChangeTip;

    /**
     * Section settings from the last refresh; null until then, which makes onClick return without
     * doing anything.
     */
    ItemRefreshBean mItemRefreshBean;

    /**
     * True once an ad has loaded; onADClosed and a change click reset it, so the next handleAd
     * fetches again.
     */
    boolean mShowedAd;

    public AdSelectedTwoLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedTwoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedTwoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initializers run before the constructor body, so this subject already exists when
     * init() passes it to the presenter.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    BookCityPresenter presenter;
    String mType;

    private void init(){
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_two_layout,this));
    }

    /**
     * Maps each section type to true once its book views are bound, so later refreshes for that
     * type return early.
     */
    HashMap<String, Boolean> mShowNormalDatas = new HashMap<>();

    @Override
    public void refresh(SelectedBean item, Object param){
        // The cast runs before the null check, so param must be an ItemRefreshBean or null; any
        // other type throws ClassCastException.
        mItemRefreshBean = (ItemRefreshBean)param;
        if(item == null || mItemRefreshBean == null){
            return;
        }
        mType = mItemRefreshBean.type;
        // Stops the spin started in onClick, since new data has arrived.
        BookCityUtils.rotateCancel(mChangeTip);
        mLabel.setText(item.name);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon,0,0,0);
        if(!TextUtils.isEmpty(mItemRefreshBean.subTitle)){
            mSubTitle.setText(mItemRefreshBean.subTitle);
            DisplayUtils.visible(mSubTitle);
        } else {
            DisplayUtils.gone(mSubTitle);
        }

        // The two category-switching types get a different button text from every other type.
        if("nanpin_huanfenlei_2".equals(mItemRefreshBean.type) || "nvpin_huanfenlei_1".equals(mItemRefreshBean.type)){
            mChange.setText("换分类");
        } else {
            mChange.setText("换一换");
        }
        // With no books the bottom area is hidden and the method returns, skipping the ad block
        // below.
        if(Utils.isEmptyList(item.list)){
            DisplayUtils.gone(mBottomContainer);
            return;
        } else if (!Utils.isEmptyList(item.list)){
            DisplayUtils.visible(mBottomContainer);
            // The null check comes first because unboxing a missing entry would throw. This early
            // return also skips the ad block, so the ad container stays as it was.
            if(mShowNormalDatas.get(mType) != null && mShowNormalDatas.get(mType)) {
                return;
            }

            // Every slot is hidden first, as INVISIBLE so it keeps its space; the loop below shows
            // only the slots that get a book.
            for(int i = 0; i < mBottomContainer.getChildCount(); i++){
                mBottomContainer.getChildAt(i).setVisibility(INVISIBLE);
            }

            // One featured book plus three slots. A list of 6 becomes items 0–3, with item 0 on
            // top and items 1–3 in slots 0–2. The bean's list is replaced by this sublist.
            if(item.list.size() > 4){
                item.list = item.list.subList(0, 4);
            }
            BookInfo bookInfo = item.list.get(0);
            GlideImageLoader.load(bookInfo.cover_url, mCover);
            mBookTitle.setText(bookInfo.book_title);
            mBookDesc.setText(bookInfo.book_intro);
            mAuthor.setText(bookInfo.author_name);
            mBookLabel.setText(BookUtils.getBookLabel(bookInfo));
            mBookStatus.setText(BookUtils.getBookStatus(bookInfo));
            BookUtils.setStatusBg(mBookStatus, bookInfo);
            mPeopleNum.setText(BookUtils.formatNum(bookInfo.total_click_num) + "人在读");
            // Setting the listener on each bind replaces the previous one, so a click always opens
            // the current featured book.
            findViewById(R.id.root_container).setOnClickListener(v -> {
                ARouterUtils.toActivity("/book/detail", "book_id", bookInfo.book_id);
                BookCityUtils.takeIf(mType, "jingxuan_jingxuanhaoshu",() ->{
                    AdPresenter.pvuvStatics(R.string.SCTUIJIAN2_POSITION1);
                });
            });
            // These four types show the reader count instead of the label and status; every other
            // type shows the label and status.
            if("nanpin_dushishenghuo".equals(mItemRefreshBean.type) || "nvpin_gongweiqingchou".equals(mItemRefreshBean.type) || "nanpin_huanfenlei_2".equals(mItemRefreshBean.type) || "nvpin_huanfenlei_1".equals(mItemRefreshBean.type)) {
                DisplayUtils.visible(mPeopleNum);
                DisplayUtils.gone(mBookLabel, mBookStatus);
            } else {
                DisplayUtils.gone(mPeopleNum);
                DisplayUtils.visible(mBookLabel, mBookStatus);
            }

            // Book i goes into slot i - 1; with three books, slots 0 and 1 are shown and slot 2
            // stays invisible.
            for(int i = 1; i < item.list.size(); i++){
                AdSelectedTwoLayout _this = this;
                int position = i;
                mBottomContainer.getChildAt(i - 1).setVisibility(VISIBLE);
                // The lambda reads item.list at click time using the captured position; positions
                // 1–3 map to statistic indexes 0–2.
                mBottomContainer.getChildAt(i - 1).setOnClickListener(v -> {
                    ARouterUtils.toActivity("/book/detail", "book_id", item.list.get(position).book_id);
                    BookCityUtils.takeIf(_this.mType, "jingxuan_jingxuanhaoshu",() ->{
                        AdPresenter.pvuvStatics(position-1,new int[]{
                                R.string.SCTUIJIAN2_POSITION2,
                                R.string.SCTUIJIAN2_POSITION3,
                                R.string.SCTUIJIAN2_POSITION4,
                        });
                    });
                });
                // Relies on the slot layout: each slot is a FrameLayout whose first child is a
                // LinearLayout holding cover, title, label and author at indexes 0–3. Any other
                // structure throws ClassCastException.
                LinearLayout group = (LinearLayout)((FrameLayout)mBottomContainer.getChildAt(i - 1)).getChildAt(0);
                ImageView cover = (ImageView) group.getChildAt(0);
                TextView bookTitle = (TextView)group.getChildAt(1);
                SuperTextView bookDesc = (SuperTextView) group.getChildAt(2);
                TextView authorName = (TextView)group.getChildAt(3);
                GlideImageLoader.load(item.list.get(i).cover_url, cover);
                bookTitle.setText(item.list.get(i).book_title);
                bookDesc.setText(BookUtils.getBookLabel(item.list.get(i)));
                authorName.setText(item.list.get(i).author_name);
                // Same type split as the featured book: the four types show the author, the rest
                // show the label.
                if("nanpin_dushishenghuo".equals(mItemRefreshBean.type) || "nvpin_gongweiqingchou".equals(mItemRefreshBean.type) || "nanpin_huanfenlei_2".equals(mItemRefreshBean.type) || "nvpin_huanfenlei_1".equals(mItemRefreshBean.type)) {
                    DisplayUtils.visible(authorName, bookTitle);
                    DisplayUtils.gone(bookDesc);
                } else {
                    DisplayUtils.visible(bookTitle, bookDesc);
                    DisplayUtils.gone(authorName);
                }
            }
            // Marks this type as bound, so a repeat refresh returns at the cached check until
            // onClick or reset clears it.
            mShowNormalDatas.put(mType, true);
        }

        // Hidden by default; only the five types below show it again through handleAd.
        DisplayUtils.gone(mAdContainer, mAdDivider);

        if(mItemRefreshBean.type.equals("jingxuan_jingxuanhaoshu")){
            handleAd(ADConfigBean.POSITION_JINGXUANHAOSHU_BOTTOM_JX_1,3);
        } if(mItemRefreshBean.type.equals("nanpin_wanjiejingdian")){
            handleAd(ADConfigBean.POSITION_MALE_WANJIEJINGPING_BOTTOM_MP_3,3);
        } if(mItemRefreshBean.type.equals("nanpin_huanfenlei_2")){
            // Literal position ids are passed for the two category-switching types; all five calls
            // use channel 3.
            handleAd(18,3);
        } if(mItemRefreshBean.type.equals("nvpin_quanben")){
            handleAd(ADConfigBean.POSITION_FEMALE_QUANBEN_BOTTOM_NP_3,3);
        } if(mItemRefreshBean.type.equals("nvpin_huanfenlei_1")){
            handleAd(24,3);
        }
    }



    /**
     * Shows the ad area at once. If an ad is already shown, it keeps that view and returns without
     * fetching. Otherwise it loads into mAdContainer, keeps the area on success, hides it on
     * failure, and clears mShowedAd when the ad is closed.
     */
    private void handleAd(int posId, int channel){
        DisplayUtils.visible(mAdContainer, mAdDivider);
        if(mShowedAd){
            return;
        }
        // getContext() is cast to Activity, so this view must be created with an Activity context.
        AdUtils.fetchAdUtil((Activity) getContext(), mAdContainer, null, posId, channel, 0, new BaseAdListener() {
            @Override
            public void onAdLoadSucceeded(View view) {
                mShowedAd = true;
                DisplayUtils.visible(mAdContainer, mAdDivider);
            }

            @Override
            public void onAdLoadFailed() {
                DisplayUtils.gone(mAdContainer, mAdDivider);
            }

            @Override
            public void onADClosed() {
                mShowedAd = false;
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onBackAd(Object o) {

            }
        });
    }


    private void initView(View view){
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mChange = view.findViewById(R.id.change);
        mChangeTip = view.findViewById(R.id.change_tip);
        mChangeContainer = view.findViewById(R.id.change_container);
        mCover = view.findViewById(R.id.cover);
        mBookTitle = view.findViewById(R.id.book_title);
        mBookDesc = view.findViewById(R.id.book_desc);
        mAuthor = view.findViewById(R.id.author);
        mBookLabel = view.findViewById(R.id.book_label);
        mBookStatus = view.findViewById(R.id.book_status);
        mPeopleNum = view.findViewById(R.id.people_num);
        mRootContainer = view.findViewById(R.id.root_container);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mAdDivider = view.findViewById(R.id.ad_divider);
        mAdContainer = view.findViewById(R.id.ad_container);
        mDivider = view.findViewById(R.id.divider);
        view.findViewById(R.id.change_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No section has been bound yet, so there is nothing to reload.
        if(mItemRefreshBean == null){
            return;
        }
        BookCityUtils.rotate(mChangeTip);
        // Both flags are cleared so that the refresh that follows the reload rebinds the books and
        // fetches a fresh ad.
        mShowedAd = false;
        mShowNormalDatas.put(mType, false);
        // The two category-switching types use their own switch calls; every other type reloads
        // the module's list.
        if("nanpin_huanfenlei_2".equals(mItemRefreshBean.type)){
            BookCityUtils.switchMaleCategory(mItemRefreshBean, AdSelectedTwoLayout.this, null, presenter);
        } else if("nvpin_huanfenlei_1".equals(mItemRefreshBean.type)) {
            BookCityUtils.switchFemaleCategory(mItemRefreshBean, AdSelectedTwoLayout.this, null, presenter);
        } else {
            BookCityUtils.refreshModuleInfos(mItemRefreshBean, this, presenter);
        }
        // Only the jingxuan_jingxuanhaoshu type records this statistic.
        BookCityUtils.takeIf(mType, "jingxuan_jingxuanhaoshu",() ->{
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN2_HUANYIHUAN);
        });
    }

    /**
     * Clears every type's bound flag, so the next refresh of any type rebinds its books.
     */
    @Override
    public void reset() {
        if(mShowNormalDatas != null) {
            mShowNormalDatas.clear();
        }
    }

    /**
     * A failed reload only stops the spin; the previous books stay on screen.
     */
    @Override
    public void onError(int code, String error) {
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Emits the destroy action on the subject the presenter holds.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }
}
