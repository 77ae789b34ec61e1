/*
 * Shows a section label, up to three book rows in mBookContainer, an optional bottom ad in
 * mAdContainer and, for the "nvpin_huanfenlei_3" type, an ad row appended to the book list. Row
 * views are inflated once per index, cached in mSparseArray and refilled on later refreshes. Three
 * flags gate the work: mShowNormalDatas per type for the book rows, mShowedAd for the bottom ad
 * and mShowLeftPicRightTextAd for the list ad. onClick and reset clear them so the next refresh
 * redraws and fetches again. Depending on the type, the change button calls switchFemaleCategory
 * or refreshModuleInfos, and detaching emits ACTION_DESTORY to the presenter's subject.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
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
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;

/**
 * func: 书城单列书籍布局，最多三本书，可带广告
 */

public class AdSelectedSixLayout extends LinearLayout implements IRefresh<SelectedBean>, View.OnClickListener {

    TextView mLabel;
    LinearLayout mBookContainer;
    FrameLayout mAdContainer;
    LinearLayout mAdDivider;
    TextView mChange;
    ImageView mChangeTip;
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    /**
     * Per type, true once the book rows for that type are filled; later refreshes for that type
     * skip the rest of refresh.
     */
    HashMap<String, Boolean> mShowNormalDatas = new HashMap<>();
    /**
     * Maps a row index to the row view inflated into mBookContainer, so a later refresh reuses it
     * instead of inflating again.
     */
    SparseArray<View> mSparseArray = new SparseArray<>();
    BookCityPresenter presenter;
    ItemRefreshBean mItemRefreshBean;
    String mType;
    /**
     * True once the bottom ad has loaded; while true, refresh shows the container but does not
     * request again.
     */
    boolean mShowedAd;
    /**
     * True once the list ad row has been added; while true, refresh returns before requesting
     * another.
     */
    boolean mShowLeftPicRightTextAd;

    public AdSelectedSixLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedSixLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedSixLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_six_layout, this);
        mLabel = view.findViewById(R.id.label);
        mBookContainer = view.findViewById(R.id.book_container);
        mAdContainer = view.findViewById(R.id.ad_container);
        mChange = view.findViewById(R.id.change);
        mChangeTip = view.findViewById(R.id.change_tip);
        mAdDivider = view.findViewById(R.id.ad_divider);
        view.findViewById(R.id.change_container).setOnClickListener(this);
    }

    @Override
    public void refresh(SelectedBean t, Object args) {
        if (t == null || args == null) {
            return;
        }
        BookCityUtils.rotateCancel(mChangeTip);
        mItemRefreshBean = (ItemRefreshBean) args;
        mLabel.setText(t.name);
        // mType comes from the bean, while the bottom-ad check below reads mItemRefreshBean.type.
        mType = t.type;
        // The same type string also picks the onClick action and enables the list ad in
        // isShowLeftPicRightText.
        if (TextUtils.equals(mType, "nvpin_huanfenlei_3")) {
            mChange.setText("换分类");
        } else {
            mChange.setText("换一换");
        }
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (!Utils.isEmptyList(t.list)) {
            // Returning here also skips both ad blocks below, so a repeat refresh of a filled type
            // changes nothing after the label.
            if (mShowNormalDatas.get(mType) != null && mShowNormalDatas.get(mType)) {
                return;
            } else {
                // Keeps at most three books, for example indexes 0 to 2 out of five; the subList
                // view replaces the bean's list field.
                if (t.list.size() > 3) {
                    t.list = t.list.subList(0, 3);
                }
                for (int i = 0; i < t.list.size(); i++) {
                    View view = mSparseArray.get(i);
                    if (view == null) {
                        // Inflated with no parent, so the match-parent width and wrap-content
                        // height are given explicitly when it is added.
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_book_layout, null);
                        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        mBookContainer.addView(view, params);
                        mSparseArray.put(i, view);
                    }
                    ImageView cover = view.findViewById(R.id.cover);
                    TextView bookTitle = view.findViewById(R.id.book_title);
                    TextView bookDesc = view.findViewById(R.id.book_desc);
                    TextView author = view.findViewById(R.id.author);
                    TextView bookLabel = view.findViewById(R.id.book_label);
                    SuperTextView bookStatus = view.findViewById(R.id.book_status);
                    DisplayUtils.visible(view.findViewById(R.id.bottom_container));
                    GlideImageLoader.load(t.list.get(i).cover_url, cover);
                    bookTitle.setText(t.list.get(i).book_title);
                    bookDesc.setText(t.list.get(i).book_intro);
                    author.setText(t.list.get(i).author_name);
                    bookLabel.setText(BookUtils.getBookLabel(t.list.get(i)));
                    bookStatus.setText(BookUtils.getBookStatus(t.list.get(i)));
                    BookUtils.setStatusBg(bookStatus, t.list.get(i));
                    DisplayUtils.visible(cover);
                    FrameLayout adLayout = view.findViewById(R.id.ad_container);
                    // Hides the second child of the row's own ad_container whenever that frame
                    // holds more than one child.
                    if (adLayout.getChildCount() > 1) {
                        adLayout.getChildAt(1).setVisibility(GONE);
                    }
                    final int f = i;
                    // Reset on every fill, so a reused row opens the book now at its index; t.list
                    // is read at tap time.
                    view.setOnClickListener(v -> {
                        ARouterUtils.toActivity("/book/detail", "book_id", t.list.get(f).book_id);
                        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_quanzhanchangdu", () -> {
                            int[] resource = new int[]{R.string.SCTUIJIAN7_POSITION1, R.string.SCTUIJIAN7_POSITION2, R.string.SCTUIJIAN7_POSITION3};
                            AdPresenter.pvuvStatics(f, resource);
                        });
                    });

                }
                // Only reached with a non-empty list; an empty list leaves the old rows as they
                // were and the type unmarked.
                mShowNormalDatas.put(mType, true);
            }
        }

        //广告默认隐藏
        DisplayUtils.gone(mAdContainer, mAdDivider);
        // The container is shown only for "jingxuan_quanzhanchangdu" when ADConfigs returns a
        // config for POSITION_QUANZHANCHANGDU_BOTTOM_JX_6; otherwise it stays hidden by the line
        // above.
        if (mItemRefreshBean.type.equals("jingxuan_quanzhanchangdu") && ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_QUANZHANCHANGDU_BOTTOM_JX_6)) != null) {
            DisplayUtils.visible(mAdContainer, mAdDivider);
            if (!mShowedAd) {
                // getContext() must be an Activity, or the cast throws.
                AdUtils.fetchAdUtil((Activity) getContext(), mAdContainer, null, ADConfigBean.POSITION_QUANZHANCHANGDU_BOTTOM_JX_6, 3, 0, new BaseAdListener() {
                    @Override
                    public void onAdLoadSucceeded(View view) {
                        mShowedAd = true;
                        DisplayUtils.visible(mAdContainer, mAdDivider);
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // A failed load hides the container again and leaves the flag false, so
                        // the next refresh retries.
                        mShowedAd = false;
                        DisplayUtils.gone(mAdContainer, mAdDivider);
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onADClosed() {
                        // Only the flag is reset here, so the next refresh requests a new bottom
                        // ad.
                        mShowedAd = false;
                    }

                    @Override
                    public void onBackAd(Object o) {

                    }
                });
            }
        }

        // The list ad applies only when isShowLeftPicRightText holds; it is requested only when
        // the book list is non-empty.
        if (isShowLeftPicRightText()) {
            if (mShowLeftPicRightTextAd) {
                return;
            }
            if (!Utils.isEmptyList(t.list)) {
                // No container is passed; the loaded view arrives in onAdLoadSucceeded and is
                // inserted into mBookContainer by hand.
                AdUtils.fetchAdUtil((Activity) getContext(), null, null, 25, 2, R.layout.item_book_layout, new BaseAdListener() {
                    @Override
                    public void onAdLoadSucceeded(View view) {
                        // Keeps the block at three rows. For example, with three books the rows
                        // are 0, 1 and 2, row 2 is removed and the ad takes its place, leaving two
                        // books and the ad.
                        if (t.list.size() >= 3 || mBookContainer.getChildCount() >= 3) {
                            mBookContainer.removeViewAt(mBookContainer.getChildCount() - 1);
                        }
                        mBookContainer.addView(view);
                        mShowLeftPicRightTextAd = true;
                        // The ad view reuses the book row layout, so its label and status fields
                        // are hidden.
                        DisplayUtils.gone((TextView) view.findViewById(R.id.book_label), (TextView) view.findViewById(R.id.book_status));
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // Leaves the flag false so the next refresh requests the list ad again.
                        mShowLeftPicRightTextAd = false;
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

                });
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {
        // Clearing every flag makes the next refresh redraw all rows and request both ads again.
        if (mShowNormalDatas != null) {
            mShowNormalDatas.clear();
        }
        mShowedAd = false;
        mShowLeftPicRightTextAd = false;
    }

    @Override
    public void onClick(View v) {
        // All three flags are cleared before the request, so the reply's refresh redraws the rows
        // and fetches the ads anew.
        BookCityUtils.rotate(mChangeTip);
        mShowedAd = false;
        mShowLeftPicRightTextAd = false;
        mShowNormalDatas.put(mType, false);
        if (TextUtils.equals(mType, "nvpin_huanfenlei_3")) {
            BookCityUtils.switchFemaleCategory(mItemRefreshBean, this, null, presenter);
        } else {
            BookCityUtils.refreshModuleInfos(mItemRefreshBean, this, presenter);
        }
        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_quanzhanchangdu", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN7_HUANYIHUAN);
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

    /**
     * Reads mType from the latest refresh; position 25 is the same number passed to fetchAdUtil
     * above.
     */
    private boolean isShowLeftPicRightText() {
        return TextUtils.equals(mType, "nvpin_huanfenlei_3") && ADConfigs.showAD(String.valueOf(25)) != null;
    }
}
