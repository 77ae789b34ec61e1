/*
 * Shows a section title and up to five tag text views that are already inside mTagContainer, and
 * fills them from the bean's list so that tapping a tag opens its jump_url through UrlRouter. A
 * per-type flag in mShowNormalDatas makes later refresh calls for the same type return before
 * redrawing. Tapping the change area clears that flag, starts the spinner on mChangeTip and passes
 * this view to BookCityUtils.getHotLabel; refresh and onError both stop the spinner. The presenter
 * is built on lifeCyclerSubject, and detaching from the window emits ACTION_DESTORY into it.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;

/**
 * func: 书城热门标签布局，最多显示五个标签
 */

public class AdSelectedSevenLayout extends LinearLayout implements IRefresh<SelectedBean> {

    TextView mLabel;
    RelativeLayout mTagContainer;
    LinearLayout mDivider;
    ImageView mChangeTip;
    /**
     * Lifecycle stream handed to the BookCityPresenter in init; onDetachedFromWindow pushes
     * ACTION_DESTORY into it.
     */
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    /**
     * Keyed by section type; true means that type's tags are already filled. Set true at the end
     * of refresh, set false by onViewClicked and wiped by reset.
     */
    HashMap<String, Boolean> mShowNormalDatas = new HashMap<>();
    BookCityPresenter presenter;
    String mType;
    ItemRefreshBean mItemRefreshBean;

    public AdSelectedSevenLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedSevenLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedSevenLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The presenter is created before inflation so it exists before any click can reach
        // onViewClicked.
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_seven_layout, this);
        mLabel = view.findViewById(R.id.label);
        mTagContainer = view.findViewById(R.id.tag_container);
        mChangeTip = view.findViewById(R.id.change_tip);
        mDivider = view.findViewById(R.id.divider);
        view.findViewById(R.id.change_container).setOnClickListener(v -> onViewClicked());
        DisplayUtils.gone(mDivider);
    }

    @Override
    public void refresh(SelectedBean t, Object args) {
        // The cast runs before the null check; a null args casts to null and returns, but a
        // non-null object of another class throws ClassCastException.
        mItemRefreshBean = (ItemRefreshBean) args;
        if (t == null || mItemRefreshBean == null) {
            return;
        }
        mType = mItemRefreshBean.type;
        // Stops the spinner before every later early return, so it stops even when the list is
        // empty or the type is already marked.
        BookCityUtils.rotateCancel(mChangeTip);
        mLabel.setText(t.name);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        if (t == null || Utils.isEmptyList(t.list)) {
            return;
        }
        // The loop below casts child i of mTagContainer, so the list is cut to five; for example,
        // eight items keep indexes 0 to 4. The subList view replaces the bean's own list field.
        if (t.list.size() > 5) {
            t.list = t.list.subList(0, 5);
        }

        // The null check avoids unboxing a missing key; only an explicit true skips the redraw.
        if (mShowNormalDatas.get(mType) != null && mShowNormalDatas.get(mType)) {
            return;
        }
        for (int i = 0; i < t.list.size(); i++) {
            ((TextView)mTagContainer.getChildAt(i)).setText(t.list.get(i).title);
            final int f = i;
            // The listener reads t.list when tapped, so it uses the trimmed list from this
            // refresh.
            mTagContainer.getChildAt(i).setOnClickListener(v -> {
                UrlRouter.from(getContext()).jump(t.list.get(f).jump_url);
                BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_remenbiaoqian", () -> {
                    // The tap index picks an entry from this array: 0 gives POSITION1, 1 gives
                    // POSITION4, 2 gives POSITION3, 3 gives POSITION2 and 4 gives POSITION5.
                    int[] resource = new int[]{R.string.SCTUIJIAN10_POSITION1, R.string.SCTUIJIAN10_POSITION4, R.string.SCTUIJIAN10_POSITION3, R.string.SCTUIJIAN10_POSITION2, R.string.SCTUIJIAN10_POSITION5};
                    AdPresenter.pvuvStatics(f, resource);
                });
            });
        }
        // Reached only with a non-empty list, so an empty reply leaves the type unmarked and the
        // next refresh tries again.
        mShowNormalDatas.put(mType, true);
    }

    @Override
    public void onError(int code, String msg) {
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {
        if (mShowNormalDatas != null) {
            mShowNormalDatas.clear();
        }
    }

    public void onViewClicked() {
        // The flag is cleared before the request so the refresh that follows is not skipped.
        // Before the first refresh mType is null, which HashMap accepts as a key.
        mShowNormalDatas.put(mType, false);
        BookCityUtils.rotate(mChangeTip);
        BookCityUtils.getHotLabel(mItemRefreshBean, this, null, presenter);
        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_remenbiaoqian", () -> {
            AdPresenter.pvuvStatics(R.string.SCTUIJIAN10_HUANYIHUAN);
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }
}
