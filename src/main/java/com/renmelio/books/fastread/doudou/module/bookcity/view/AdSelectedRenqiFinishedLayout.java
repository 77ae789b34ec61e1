/*
 * Shows six books of a finished-popular module in two rows of three, and loads its data itself
 * instead of receiving it from a caller. init builds a fixed ItemRefreshBean asking for six items
 * starting at page 1. refresh(site) picks the male or female type from site and loads through
 * BookCityUtils.refreshModuleInfos, and the top change button reloads with the same bean. The
 * bottom change button only starts its icon spinning and runs the Runnable given to
 * setBottomChangeCallback, so the caller must call cancelChangeBottomRoate when its own work ends.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.PageSelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;

public class AdSelectedRenqiFinishedLayout extends LinearLayout implements View.OnClickListener {

    LinearLayout mTopContainer;
    LinearLayout mBottomContainer;
    FrameLayout mTop;
    FrameLayout mBottom;
    View mDivider;
    ImageView mChangeBottomTip;
    ImageView mChangeTip;
    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();
    BookCityPresenter presenter;
    ItemRefreshBean mItemRefreshBean;
    /**
     * Set by setBottomChangeCallback; while it is null the bottom change button does nothing.
     */
    Runnable mRunnable;
    /**
     * Last site passed to refresh. It starts at 0, so the first call with any other site counts as
     * a change.
     */
    int mSite;

    public AdSelectedRenqiFinishedLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedRenqiFinishedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedRenqiFinishedLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        presenter = new BookCityPresenter(lifeCyclerSubject);
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_renqi_finished_layout, this);
        mTopContainer = view.findViewById(R.id.top_container);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mTop = view.findViewById(R.id.top);
        mBottom = view.findViewById(R.id.bottom);
        mDivider = view.findViewById(R.id.divider);
        mChangeBottomTip = view.findViewById(R.id.change_bottom_tip);
        mChangeTip = view.findViewById(R.id.change_tip);
        DisplayUtils.setOnClickListener(this,view,R.id.change_container,R.id.change_bottom_container);

        // The request bean holds one selected item, which is also placed in list; its type and
        // page_info drive every load.
        mItemRefreshBean = new ItemRefreshBean();
        mItemRefreshBean.type = "jingxuan_nanpinrenqiwanben";

        mItemRefreshBean.selectedItem=new SelectedBean();
        mItemRefreshBean.selectedItem.type=mItemRefreshBean.type;
        mItemRefreshBean.selectedItem.page_info=new PageSelectedBean();
        mItemRefreshBean.selectedItem.page_info.cur_page="1";
        mItemRefreshBean.selectedItem.page_info.num="6";

        mItemRefreshBean.list=new ArrayList<>(1);
        mItemRefreshBean.list.add(mItemRefreshBean.selectedItem);
    }

    public void cancelChangeBottomRoate(){
        BookCityUtils.rotateCancel(mChangeBottomTip);
    }


    public void setBottomChangeCallback(Runnable runnable){
        mRunnable=runnable;
    }

    /**
     * The slot at index is a FrameLayout whose first child holds cover, title and label at
     * positions 0 to 2, and the row must have a child at index.
     */
    private void refreshItem(int index, LinearLayout parent, BookInfo bean) {
        parent.getChildAt(index).setVisibility(VISIBLE);
        FrameLayout frameLayout = (FrameLayout) parent.getChildAt(index);
        LinearLayout container = (LinearLayout) frameLayout.getChildAt(0);
        ImageView cover = (ImageView) container.getChildAt(0);
        TextView title = (TextView) container.getChildAt(1);
        SuperTextView label = (SuperTextView) container.getChildAt(2);

        GlideImageLoader.load(bean.cover_url, cover);
        title.setText(bean.book_title);
        label.setText(BookUtils.getBookLabel(bean));
        container.setOnClickListener(v -> ARouterUtils.toActivity("/book/detail", "book_id", bean.book_id));
    }

    private void refreshUI(SelectedBean data) {
        // Stops the top change icon in both the data case and the empty-list case.
        BookCityUtils.rotateCancel(mChangeTip);
        if (Utils.isEmptyList(data.list)) {
            DisplayUtils.gone(mTop, mTopContainer, mBottomContainer, mDivider);
        } else {
            DisplayUtils.visible(mTop, mTopContainer, mBottomContainer, mDivider);

            // All slots start invisible. With four books, the top row fills and the bottom row
            // shows only slot 0, while slots 1 and 2 keep their space blank.
            for (int i = 0; i < mTopContainer.getChildCount(); i++) {
                mTopContainer.getChildAt(i).setVisibility(INVISIBLE);
            }
            for (int i = 0; i < mBottomContainer.getChildCount(); i++) {
                mBottomContainer.getChildAt(i).setVisibility(INVISIBLE);
            }

            // Three books or fewer remove the bottom row from the layout.
            if (data.list.size() <= 3) {
                DisplayUtils.gone(mBottomContainer);
            }

            // Only six slots exist, so the list is cut to six and the cut list replaces data.list.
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
        }
    }

    /**
     * Switching site, for example from 1 to 2, resets the page to 0; repeating the same site keeps
     * the page stored in the bean. Site 1 selects the male type and any other value selects the
     * female type.
     */
    public void refresh(int site) {
        if (site!=mSite){
            mItemRefreshBean.selectedItem.page_info.cur_page="0";
        }
        mSite=site;
        mItemRefreshBean.selectedItem.type=site == 1 ? "jingxuan_nanpinrenqiwanben" : "jingxuan_nvpinrenqiwanben";
        BookCityUtils.refreshModuleInfos(mItemRefreshBean, null, new INetCommCallback<SelectedBean>() {
            @Override
            public void onResponse(SelectedBean data) {
                refreshUI(data);
            }

            @Override
            public void onError(int errorId, String errorInfo) {
                // A failed load hides the whole block, including the top frame and the divider.
                DisplayUtils.gone(mTop, mTopContainer, mBottomContainer, mDivider);
            }
        }, presenter);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_container) {
            BookCityUtils.rotate(mChangeTip);
            // Reloads with the shared bean. The inline callback repaints on success and stops the
            // icon on failure.
            BookCityUtils.refreshModuleInfos(mItemRefreshBean, new IRefresh<SelectedBean>() {
                @Override
                public void refresh(SelectedBean data, Object extraData) {
                    refreshUI(data);
                }

                @Override
                public void onError(int errorId, String errorInfo) {
                    BookCityUtils.rotateCancel(mChangeTip);
                }

                @Override
                public void reset() {

                }
            }, presenter);
        } else if (id == R.id.change_bottom_container) {
            // Without a callback the bottom icon is not rotated, so there is nothing for
            // cancelChangeBottomRoate to stop.
            if (mRunnable!=null){
                BookCityUtils.rotate(mChangeBottomTip);
                mRunnable.run();
            }
        }
    }
}
