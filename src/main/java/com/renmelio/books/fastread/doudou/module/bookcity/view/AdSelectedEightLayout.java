/*
 * Shows a titled section with a grid of up to four book cells and a change control that asks for a
 * fresh batch. refresh takes the label, icon and change text from the ItemRefreshBean tag. It
 * hides all four cells and then shows one per book, filling in the cover, title, reader count and
 * a label gradient chosen by section type. mShowNormalDatas records, per section type, that the
 * grid has been filled, so later refresh calls skip rebuilding until onViewClicked or reset clears
 * that record. onViewClicked calls BookCityUtils.rotate on the change tip and passes this view and
 * the presenter to a BookCityUtils helper, while refresh and onError call
 * BookCityUtils.rotateCancel on that tip.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.base.baseui.SwipeBackActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LinaerGradientTextView;

import java.util.HashMap;

public class AdSelectedEightLayout extends LinearLayout implements IRefresh<SelectedBean> {

    TextView mLabel;
    GridLayout mGridContainer;
    TextView mChange;
    ImageView mChangeTip;
    /**
     * Stays false until the grid is first filled, so cell widths are set on that fill only.
     */
    boolean mIsFirst;

    /**
     * Handed to BookCityPresenter in init, and sent ACTION_DESTORY when the view detaches.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    ItemRefreshBean mItemRefreshBean;
    String mType;

    BookCityPresenter presenter;

    /**
     * Maps a section type to whether its grid is already filled; true makes refresh return before
     * touching the cells.
     */
    HashMap<String, Boolean> mShowNormalDatas = new HashMap<>();

    public AdSelectedEightLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedEightLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedEightLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_eight_layout, this);
        mLabel = view.findViewById(R.id.label);
        mGridContainer = view.findViewById(R.id.grid_container);
        mChange = view.findViewById(R.id.change);
        mChangeTip = view.findViewById(R.id.change_tip);

        // The whole change container is the click target, not only the text inside it.
        view.findViewById(R.id.change_container).setOnClickListener(v -> {
            onViewClicked();
        });
    }

    @Override
    public void refresh(SelectedBean bean, Object tag) {
        // A non-null tag must be an ItemRefreshBean, or the cast below throws ClassCastException.
        if (bean == null || tag == null) {
            return;
        }
        // Runs for every non-null bean and tag, including when the list is empty or the grid is
        // already filled.
        BookCityUtils.rotateCancel(mChangeTip);
        mItemRefreshBean = (ItemRefreshBean) tag;
        mType = mItemRefreshBean.type;
        mLabel.setText(bean.name);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        // The two category-switch section types show a different button text from all other types.
        if ("nanpin_huanfenlei_1".equals(mItemRefreshBean.type) || "nvpin_huanfenlei_2".equals(mItemRefreshBean.type)) {
            mChange.setText("换分类");
        } else {
            mChange.setText("换一换");
        }

        if (Utils.isEmptyList(bean.list)) {
            return;
        }

        // A null entry (never filled) and false (after onViewClicked) both go on to rebuild; the
        // null check comes first so unboxing cannot throw.
        if (mShowNormalDatas.get(mType) != null && mShowNormalDatas.get(mType)) {
            return;
        }

        // Expects the grid to hold at least four cells. Each width is half the screen after 64 dp
        // of margins; if dip2px returns 192 on a 1080-pixel screen, each cell gets (1080-192)/2 =
        // 444 px.
        for (int i = 0; i < 4; i++) {

            GridLayout.LayoutParams params = (GridLayout.LayoutParams) mGridContainer.getChildAt(i).getLayoutParams();
            if (!mIsFirst) {
                params.width = (DisplayUtils.getScreenWidth(mGridContainer.getContext()) - DisplayUtils.dip2px(mGridContainer.getContext(), 16 * 2 + 16 * 2)) / 2;
                mGridContainer.getChildAt(i).setLayoutParams(params);
            }

            mGridContainer.getChildAt(i).setVisibility(GONE);
        }
        mIsFirst = true;
        // Replaces the caller's list with a view of its first four entries, so the bean itself is
        // changed.
        if (bean.list.size() > 4) {
            bean.list = bean.list.subList(0, 4);
        }
        // Only the first list.size() cells become visible; the rest stay GONE from the loop above.
        for (int i = 0; i < bean.list.size(); i++) {
            final int index = i;
            LinearLayout container = (LinearLayout) mGridContainer.getChildAt(i);
            container.setVisibility(VISIBLE);

            // Each cell must hold a vertical LinearLayout with a title and a gradient label at
            // index 0, and the cover image at index 1.
            LinearLayout vertical = (LinearLayout) container.getChildAt(0);
            ImageView cover = (ImageView) container.getChildAt(1);
            TextView title = (TextView) vertical.getChildAt(0);
            LinaerGradientTextView label = (LinaerGradientTextView) vertical.getChildAt(1);

            // Any other section type leaves the label's gradient as it was.
            if (TextUtils.equals(bean.type, "jingxuan_renqizhuanqu")) {
                label.setLinearGradientColor(Color.parseColor("#ff4a62"), Color.parseColor("#ff8745"));
            } else if (TextUtils.equals(bean.type, "nanpin_xuanhuankehuan")) {
                label.setLinearGradientColor(Color.parseColor("#61a6f2"), Color.parseColor("#38c4dd"));
            } else if (TextUtils.equals(bean.type, "nvpin_zongcaihaomen")) {
                label.setLinearGradientColor(Color.parseColor("#ff4a62"), Color.parseColor("#ff8475"));
            } else if (TextUtils.equals(bean.type, "nanpin_huanfenlei_1")) {
                label.setLinearGradientColor(Color.parseColor("#61a6f2"), Color.parseColor("#38c4dd"));
            } else if (TextUtils.equals(bean.type, "nvpin_huanfenlei_2")) {
                label.setLinearGradientColor(Color.parseColor("#ff4a62"), Color.parseColor("#ff8475"));
            }
            GlideImageLoader.load(bean.list.get(index).cover_url, cover);
            title.setText(bean.list.get(index).book_title);
            label.setText(BookUtils.formatNum(bean.list.get(index).total_click_num) + "人在读");
            // The click reads bean.list at click time through the captured index.
            container.setOnClickListener(v -> {
                ARouterUtils.toActivity("/book/detail", "book_id", bean.list.get(index).book_id);
                // For jingxuan_renqizhuanqu sections, the click index picks one of four position
                // string ids passed to AdPresenter.pvuvStatics.
                BookCityUtils.takeIf(mItemRefreshBean,"jingxuan_renqizhuanqu",()->{
                    AdPresenter.pvuvStatics(index,new int[]{R.string.SCTUIJIAN8_POSITION1,R.string.SCTUIJIAN8_POSITION2,R.string.SCTUIJIAN8_POSITION3,R.string.SCTUIJIAN8_POSITION4});
                });
            });
        }
        // Set only after a full rebuild, so the early returns above never mark a type as filled.
        mShowNormalDatas.put(mType, true);
    }

    @Override
    public void onError(int res, String message) {
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {
        if (mShowNormalDatas != null) {
            mShowNormalDatas.clear();
        }
    }

    public void onViewClicked() {
        // Clearing the flag lets the next refresh for this type rebuild the grid with new data.
        mShowNormalDatas.put(mType, false);
        BookCityUtils.rotate(mChangeTip);
        // Needs a prior refresh that set mItemRefreshBean, since its type is read here.
        if ("nanpin_huanfenlei_1".equals(mItemRefreshBean.type)) {
            BookCityUtils.switchMaleCategory(mItemRefreshBean, this, null, presenter);
        } else if ("nvpin_huanfenlei_2".equals(mItemRefreshBean.type)) {
            BookCityUtils.switchFemaleCategory(mItemRefreshBean, this, null, presenter);
        } else {
            BookCityUtils.refreshModuleInfos(mItemRefreshBean, this, presenter);
        }
        BookCityUtils.takeIf(mItemRefreshBean,"jingxuan_renqizhuanqu",()->{
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN8_HUANYIHUAN);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Sends ACTION_DESTORY to the subject the presenter was built with.
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }

}
