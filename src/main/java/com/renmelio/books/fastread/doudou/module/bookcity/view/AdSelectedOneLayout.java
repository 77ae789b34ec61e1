/*
 * Shows up to six books of one book-city module in two rows of three, and may swap one slot for an
 * ad view. A caller passes data to refresh, which fills the header and hands the book list to
 * refreshUI. The change button calls onViewClicked, which asks BookCityUtils.refreshModuleInfos
 * for new data with this view as the callback, so the reply comes back through refresh or onError.
 * The map mShowNormalDatas records, per module type, whether the book slots are already painted.
 * Repeated refreshes therefore repaint only the ad slot until the change button or reset clears
 * that flag.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;

public class AdSelectedOneLayout extends LinearLayout implements IRefresh<SelectedBean> {

    TextView mLabel;
    TextView mSubTitle;
    LinearLayout mTopContainer;
    LinearLayout mBottomContainer;
    ImageView mChangeTip;
    /**
     * Passed to the presenter in init; onDetachedFromWindow emits the destroy action on it.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookCityPresenter presenter;
    ItemRefreshBean mItemRefreshBean;
    private String mType;
    /**
     * Keyed by module type. True means the book slots already show the current data; absent or
     * false means the next refreshUI must repaint them.
     */
    HashMap<String ,Boolean> mShowNormalDatas=new HashMap<>();
    public AdSelectedOneLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedOneLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedOneLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // ids below are found in that tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_one_layout, this);
        mLabel = view.findViewById(R.id.label);
        mSubTitle = view.findViewById(R.id.sub_title);
        mTopContainer = view.findViewById(R.id.top_container);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mChangeTip = view.findViewById(R.id.change_tip);
        view.findViewById(R.id.change_container).setOnClickListener(v -> onViewClicked());
    }

    @Override
    public void refresh(SelectedBean data, Object itemRefreshBean) {
        // Both arguments are required: the second is cast to ItemRefreshBean and supplies the
        // icon, the subtitle and the bean used by later change requests.
        if (data == null || itemRefreshBean==null){
            return;
        }

        mItemRefreshBean= (ItemRefreshBean) itemRefreshBean;

        mLabel.setText(data.name);
        this.mType=data.type;
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (TextUtils.isEmpty(mItemRefreshBean.subTitle)) {
            DisplayUtils.gone(mSubTitle);
        } else {
            DisplayUtils.visible(mSubTitle);
            mSubTitle.setText(mItemRefreshBean.subTitle);
        }

        // Stops the spinning change icon started by onViewClicked, since requested data arrives
        // here.
        BookCityUtils.rotateCancel(mChangeTip);
        refreshUI(data);
    }


    @Override
    public void onError(int errorId, String errorInfo) {
        // Stops the spin on failure as well, otherwise the icon would keep rotating.
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {
        // Dropping every flag makes the next refreshUI repaint the book slots for any type.
        if (mShowNormalDatas!=null){
            mShowNormalDatas.clear();
        }
    }

    /**
     * Fills the slot at index of the given row with one book. Each slot is a FrameLayout whose
     * first child is a LinearLayout holding cover, title and label at positions 0 to 2. A child at
     * position 3 is an ad view added by refreshAdByPos.
     */
    private void refreshItem(int index, LinearLayout parent, BookInfo bean) {
        Log.d("AdSelectedOneLayout","type:"+mType);
        parent.getChildAt(index).setVisibility(VISIBLE);
        FrameLayout frameLayout = (FrameLayout) parent.getChildAt(index);
        LinearLayout container = (LinearLayout) frameLayout.getChildAt(0);
        ImageView cover = (ImageView) container.getChildAt(0);
        TextView title = (TextView) container.getChildAt(1);
        SuperTextView label = (SuperTextView) container.getChildAt(2);

        GlideImageLoader.load(bean.cover_url, cover);
        title.setText(bean.book_title);
        label.setText(BookUtils.getBookLabel(bean));
        // An earlier ad load may have hidden these three views in this slot, so they are shown
        // again.
        DisplayUtils.visible(cover, title, label);
        container.setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/detail", "book_id", bean.book_id);

            takeIf("jingxuan_zhongbangtuijan", () -> {
                // Bottom-row slots continue the numbering after the top row: index 1 in
                // mBottomContainer gives 4, which selects the fifth resource id of the array.
                int stateIndex=parent==mBottomContainer?(index+3):index;
                AdPresenter.pvuvStatics(stateIndex, new int[]{R.string.SCTUIJIAN1_POSITION1, R.string.SCTUIJIAN1_POSITION2, R.string.SCTUIJIAN1_POSITION3, R.string.SCTUIJIAN1_POSITION4, R.string.SCTUIJIAN1_POSITION5, R.string.SCTUIJIAN1_POSITION6});
            });
            takeIf("jingxuan_benzhouqiangtui", () -> {
                int stateIndex=parent==mBottomContainer?(index+3):index;

                AdPresenter.pvuvStatics(stateIndex, new int[]{R.string.SCTUIJIAN6_POSITION1, R.string.SCTUIJIAN6_POSITION2, R.string.SCTUIJIAN6_POSITION3, R.string.SCTUIJIAN6_POSITION4, R.string.SCTUIJIAN6_POSITION5, R.string.SCTUIJIAN6_POSITION6});
            });
        });

        if (index==1){
            Log.d("AdSelectedOneLayout","pos = 1 childcount :"+parent.getChildCount());
        }

        // Removes one ad view left in this slot by refreshAdByPos so the book shows alone.
        if (container.getChildCount()>3){
            Log.d("AdSelectedOneLayout","childcount > 3");
            container.removeViewAt(3);
        }
    }

    /**
     * Hides both rows when the list is empty. Otherwise it repaints the book slots only when the
     * type's flag is not true, then always goes on to the ad step.
     */
    private void refreshUI(SelectedBean data) {
        if (Utils.isEmptyList(data.list)) {
            DisplayUtils.gone(mTopContainer, mBottomContainer);
        } else {
            DisplayUtils.visible(mTopContainer, mBottomContainer);

            //处理广告和正常数据区别
            if (mShowNormalDatas.get(mType)==null||!mShowNormalDatas.get(mType)){
                // Every slot starts invisible, so slots beyond the list length keep their space
                // but show nothing.
                for (int i = 0; i < mTopContainer.getChildCount(); i++) {
                    mTopContainer.getChildAt(i).setVisibility(INVISIBLE);
                }
                for (int i = 0; i < mBottomContainer.getChildCount(); i++) {
                    mBottomContainer.getChildAt(i).setVisibility(INVISIBLE);
                }
                // With three books or fewer the bottom row leaves the layout; for example, two
                // books fill top slots 0 and 1 and leave slot 2 invisible.
                if (data.list.size() <= 3) {
                    DisplayUtils.gone(mBottomContainer);
                }

                // Only six slots exist across the two rows, so the list is cut to its first six
                // and the shortened view replaces data.list on the passed bean.
                if (data.list.size() > 6) {
                    data.list = data.list.subList(0, 6);
                }

                for (int i = 0; i < data.list.size(); i++) {
                    if (i < 3) {
                        refreshItem(i, mTopContainer, data.list.get(i));
                    } else {
                        refreshItem(i - 3, mBottomContainer, data.list.get(i));
                    }
                }

                // Marks this type as painted, so a later refresh of the same type leaves the book
                // slots alone and only reloads the ad.
                mShowNormalDatas.put(mType,true);
            }

            refreshAd(data);
        }
    }

    /**
     * Picks the slot that carries the ad: slot 1 for the two channel types, slot 5 for the weekly
     * type and slot 0 otherwise. isShowAd lets only the three named types through.
     */
    private void refreshAd(SelectedBean data){
        //广告样式
        if (isShowAd()){
            int indexPos=0;
            if (TextUtils.equals(mType,"nanpin_sirendingzhi")){
                indexPos=1;
            }else if (TextUtils.equals(mType,"nvpin_jingdian")){
                indexPos=1;
            }
            else if (TextUtils.equals(mType,"jingxuan_benzhouqiangtui")){
                indexPos=5;
            }
            refreshAdByPos(data,indexPos);
        }
    }

    /**
     * Maps pos onto a row: a value above 3 goes to the bottom row at pos minus 3, so pos 5 becomes
     * bottom slot 2, while pos 1 stays top slot 1. Returns early when the list holds fewer entries
     * than pos.
     */
    private void refreshAdByPos(SelectedBean data,int pos){
        if (data.list.size()<pos){
            return;
        }

        LinearLayout parent=pos>3?mBottomContainer:mTopContainer;
        int index=pos>3?pos-3:pos;
        parent.getChildAt(index).setVisibility(VISIBLE);
        FrameLayout frameLayout = (FrameLayout) parent.getChildAt(index);
        LinearLayout layout = (LinearLayout) frameLayout.getChildAt(0);

        //先清空广告
        if (layout.getChildCount()>3){
            // Children from position 3 up are earlier ad views. They are removed from the end so
            // the remaining positions do not shift during the loop.
            for (int i=layout.getChildCount()-1;i>=3;i--){
                layout.removeViewAt(i);
            }
        }

        ImageView cover = (ImageView) layout.getChildAt(0);
        TextView title = (TextView) layout.getChildAt(1);
        SuperTextView label = (SuperTextView) layout.getChildAt(2);
        // The book views are hidden before the request so the slot does not show the book while
        // the ad loads; a failed load shows them again.
        DisplayUtils.gone(cover, title, label);

        // Default code used when the type matches none of the three names.
        int adCode=ADConfigBean.POSITION_MALE_SIRENDINGZHI_MP_4;
        if (TextUtils.equals(mType,"nanpin_sirendingzhi")){
            adCode=ADConfigBean.POSITION_MALE_SIRENDINGZHI_MP_4;
        }else if (TextUtils.equals(mType,"nvpin_jingdian")){
            adCode=ADConfigBean.POSITION_FEMALE_JINGDIAN_NP_4;
        }else if (TextUtils.equals(mType,"jingxuan_benzhouqiangtui")){
            adCode=ADConfigBean.POSITION_BENZHOUQIANGGUANGGAO_JX_5;
        }
        // getContext is cast to Activity, so this view must be created with an Activity context.
        AdUtils.fetchAdUtil((Activity) getContext(), null,null, adCode, 2, R.layout.item_ad_selected_one_item_layout, new BaseAdListener() {
            @Override
            public void onAdLoadFailed() {
                DisplayUtils.visible(cover, title, label);
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoadSucceeded(View adView) {
                // Clears positions 3 and up again so the slot holds only this ad view, even if
                // another request for the slot finished and added one after the first clearing.
                if (layout.getChildCount()>3){
                    for (int i=layout.getChildCount()-1;i>=3;i--){
                        layout.removeViewAt(i);
                    }
                }

                LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                layout.addView(adView,layoutParams);
                Log.d("AdSelectedOneLayout","layout childcount"+layout.getChildCount());
            }

            @Override
            public void onBackAd(Object o) {

            }
        });
    }

    /**
     * Sets the flag to false so the data coming back through refresh repaints the book slots.
     * Starts the spinning icon that refresh or onError stops, and records a change statistic for
     * the two tracked module ids.
     */
    public void onViewClicked() {
        mShowNormalDatas.put(mType,false);

        BookCityUtils.rotate(mChangeTip);
        BookCityUtils.refreshModuleInfos(mItemRefreshBean, this, presenter);

        takeIf("jingxuan_zhongbangtuijan", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN1_HUANYIHUAN);
        });
        takeIf("jingxuan_benzhouqiangtui", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN6_HUANYIHUAN);
        });
    }

    /**
     * True only for one of the three named types whose ad position gets a non-null result from
     * ADConfigs.showAD; any other type never shows an ad.
     */
    private boolean isShowAd(){
        return (TextUtils.equals(mType,"nanpin_sirendingzhi")&&ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_MALE_SIRENDINGZHI_MP_4))!=null)||
                (TextUtils.equals(mType,"nvpin_jingdian")&&ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_FEMALE_JINGDIAN_NP_4))!=null)||
                (TextUtils.equals(mType,"jingxuan_benzhouqiangtui")&&ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_BENZHOUQIANGGUANGGAO_JX_5))!=null);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter built in init on this subject receives the destroy action here.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    /**
     * Runs the action through BookCityUtils.takeIf with the current refresh bean and the given
     * module id.
     */
    private void takeIf(String id, io.reactivex.functions.Action action) {
        BookCityUtils.takeIf(mItemRefreshBean, id, action);
    }
}
