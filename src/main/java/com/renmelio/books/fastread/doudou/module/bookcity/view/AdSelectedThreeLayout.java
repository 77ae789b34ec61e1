/*
 * Shows a section label and up to four books as two rows of two, filling card views that are
 * already in top_container and bottom_container. Every refresh first hides all cards, then shows
 * and fills only as many as the list holds; refreshItem reaches each card's fields by fixed child
 * positions. No flag blocks a redraw, so each refresh call repaints the section. The change button
 * starts the mChangeTip spinner and calls refreshModuleInfos with this view, refresh and onError
 * stop it, and detaching emits ACTION_DESTORY to the presenter's subject.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.Subject;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.support.annotation.Nullable;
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
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

/**
 * func: 书城两行书籍布局，每行两本，最多四本
 */

public class AdSelectedThreeLayout extends LinearLayout implements IRefresh<SelectedBean>, View.OnClickListener {

    TextView mLabel;
    ImageView mChangeTip;
    LinearLayout mTopContainer;
    LinearLayout mBottomContainer;
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookCityPresenter presenter;
    ItemRefreshBean mItemRefreshBean;

    public AdSelectedThreeLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedThreeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedThreeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_three_layout, this);
        mLabel = view.findViewById(R.id.label);
        mChangeTip = view.findViewById(R.id.change_tip);
        mTopContainer = view.findViewById(R.id.top_container);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        view.findViewById(R.id.change_container).setOnClickListener(this);

    }

    @Override
    public void refresh(SelectedBean t, Object args) {
        if (t == null || args == null) {
            return;
        }
        BookCityUtils.rotateCancel(mChangeTip);
        mItemRefreshBean = (ItemRefreshBean) args;
        // The label text comes from selectionName on the refresh args, not from the bean's name.
        mLabel.setText(mItemRefreshBean.selectionName);
        mLabel.setCompoundDrawablesWithIntrinsicBounds(mItemRefreshBean.selectionIcon, 0, 0, 0);
        // Hiding every card first means a shorter list leaves no old cards showing; for example,
        // four books followed by three hides the fourth.
        for (int i = 0; i < mTopContainer.getChildCount(); i++) {
            mTopContainer.getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < mBottomContainer.getChildCount(); i++) {
            mBottomContainer.getChildAt(i).setVisibility(GONE);
        }
        // With a null list every card stays hidden, and the bottom row keeps whatever visibility
        // it had before.
        if (t.list == null) {
            return;
        }
        // Two or fewer books fit in the top row, so the bottom row is hidden; three or more show
        // it.
        if (t.list.size() <= 2) {
            DisplayUtils.gone(mBottomContainer);
        } else {
            DisplayUtils.visible(mBottomContainer);
        }
        // Caps the list at four; the subList view replaces the bean's list field.
        if (t.list.size() > 4) {
            t.list = t.list.subList(0, 4);
        }
        // Indexes 0 and 1 go to the top row; 2 and 3 go to bottom children 0 and 1, so i = 3 fills
        // bottom child 1.
        for (int i = 0; i < t.list.size(); i++) {
            if (i < 2) {
                refreshItem(i, mTopContainer, t.list.get(i));
            } else {
                refreshItem(i - 2, mBottomContainer, t.list.get(i));
            }
        }
    }

    /**
     * Child i of the container must be a FrameLayout holding a RelativeLayout whose children are
     * the cover, then a LinearLayout with the title and a row holding the label and status image.
     * Any other layout makes these casts throw ClassCastException.
     */
    private void refreshItem(int i, LinearLayout container, BookInfo book) {
        container.getChildAt(i).setVisibility(VISIBLE);
        container.getChildAt(i).setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/detail", "book_id", book.book_id);
            BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_wanjiejingdian", () -> {
                int resource = 0;
                // Rebuilds the overall index: bottom child 1 becomes 3, which selects POSITION4,
                // and top child 0 stays 0, which selects POSITION1.
                if (mBottomContainer == container) {
                    resource = i + 2;
                } else {
                    resource = i;
                }
                AdPresenter.pvuvStatics(resource, new int[]{R.string.SCTUIJIAN3_POSITION1, R.string.SCTUIJIAN3_POSITION2, R.string.SCTUIJIAN3_POSITION3, R.string.SCTUIJIAN3_POSITION4});
            });
        });
        FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
        RelativeLayout relativeLayout = (RelativeLayout) frameLayout.getChildAt(0);
        ImageView cover = (ImageView) relativeLayout.getChildAt(0);
        LinearLayout bottomRelativeLayout = (LinearLayout) relativeLayout.getChildAt(1);
        TextView bookTitle = (TextView) bottomRelativeLayout.getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) bottomRelativeLayout.getChildAt(1);
        SuperTextView bookLabel = (SuperTextView) linearLayout.getChildAt(0);
        ImageView status = (ImageView) linearLayout.getChildAt(1);
        GlideImageLoader.load(book.cover_url, cover);
        bookTitle.setText(book.book_title);
        bookLabel.setText(BookUtils.getBookLabel(book));
        // The status is an image set from the book, unlike the text status used in the
        // single-column layout.
        BookUtils.setStatusImgBg(status, book);
    }

    @Override
    public void onClick(View v) {
        // The spinner starts here and is stopped by the next refresh or onError call.
        BookCityUtils.rotate(mChangeTip);
        BookCityUtils.refreshModuleInfos(mItemRefreshBean, this, presenter);
        BookCityUtils.takeIf(mItemRefreshBean, "jingxuan_wanjiejingdian", () -> AdPresenter.pvuvStatics(R.string.SCTUIJIAN3_HUANYIHUAN));
    }

    @Override
    public void onError(int code, String msg) {
        BookCityUtils.rotateCancel(mChangeTip);
    }

    @Override
    public void reset() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifeCyclerSubject.onNext(SwipeBackActivity.ACTION_DESTORY);
    }
}
