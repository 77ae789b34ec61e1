/*
 * Builds the book-city header: an image banner with page indicators and, for the default type, a
 * row of four shortcut entries. The type chosen at construction decides which banner list refresh
 * requests and whether the shortcut row is visible. refresh fetches the banner items through a new
 * BookCityPresenter and fills the banner with their image URLs. It also links page changes to the
 * indicators and taps to each item's jump URL. onClick records a statistic for the tapped shortcut
 * and opens the matching screen by its route path.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBannerBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.BannerLayout;

import java.util.ArrayList;
import java.util.List;

public class AdSelectedHeaderLayout extends LinearLayout implements View.OnClickListener {

    BannerLayout mBanner;

    LinearLayout mSecondEntryContainer;

    FrameLayout mBannerLayout;

    LeanIndicatorContainer mIndicators;

    /**
     * Built once in init; its type_name depends on mType.
     */
    SelectedRequestParams mParams;

    public Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    /**
     * mType is assigned before init reads it. The field initializer for mType runs before this
     * constructor body, so it does not overwrite the value.
     */
    public AdSelectedHeaderLayout(Context context, int type) {
        super(context);
        mType = type;
        init();
    }

    /**
     * The attribute-set constructors leave mType at 0, so they behave like type 0.
     */
    public AdSelectedHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    int mType = 0;

    private void init() {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_selected_banner_header_layout, this);
        mBanner = view.findViewById(R.id.banner);
        mSecondEntryContainer = view.findViewById(R.id.second_entry_container);
        mBannerLayout = view.findViewById(R.id.banner_layout);
        mIndicators = view.findViewById(R.id.indicators);
        // Registers this view as the click listener for the four shortcut ids that onClick
        // handles.
        DisplayUtils.setOnClickListener(this, view, new int[]{R.id.ranking, R.id.category, R.id.end, R.id.topic});
        mParams = new SelectedRequestParams();
        // Type 0 shows the shortcut row and requests jingxuan_lunbotu. Type 1 requests
        // nanpin_lunbotu, and any other value requests nvpin_lunbotu; both hide the row.
        if (mType == 0) {
            DisplayUtils.visible(mSecondEntryContainer);
            mParams.type_name = "jingxuan_lunbotu";
        } else {
            DisplayUtils.gone(mSecondEntryContainer);
            if (mType == 1) {
                mParams.type_name = "nanpin_lunbotu";
            } else {
                mParams.type_name = "nvpin_lunbotu";
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // Each call builds a new presenter bound to lifeCyclerSubject and requests banners with
        // mParams.
        new BookCityPresenter(lifeCyclerSubject).getSelectedBanners(mParams, new INetCommCallback<SelectedBannerBean>() {
            @Override
            public void onResponse(SelectedBannerBean response) {
                // The container is made visible first and is hidden again only when the response
                // list is empty.
                mBannerLayout.setVisibility(VISIBLE);
                if (Utils.isEmptyList(response.list)) {
                    mBannerLayout.setVisibility(GONE);
                } else {
                    // The URL list keeps the response order, so a banner index points to the same
                    // position in response.list.
                    List<String> list = new ArrayList<>();
                    for (BannerItem item : response.list) {
                        list.add(item.img_url);
                    }
                    mBanner.setViewUrls(list);
                    // One indicator is created per image, and the first is selected to match the
                    // first page.
                    mIndicators.createIndicators(list.size());
                    mIndicators.setSelected(0);
                    mBanner.setPageListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            mIndicators.setSelected(position);
                        }
                    });

                    mBanner.setOnBannerItemClickListener(index -> {
                        // Indices past the URL list are dropped before they reach
                        // response.list.get.
                        if (index >= list.size()) {
                            return;// ignore indices beyond the loaded items
                        }
                        // Only the type-0 header records position statistics, passing the index
                        // together with five position string ids.
                        if (mType == 0) {
                            AdPresenter.pvuvStatics(index, new int[]{R.string.SCBANNER_POSITION1,
                                    R.string.SCBANNER_POSITION2,
                                    R.string.SCBANNER_POSITION3,
                                    R.string.SCBANNER_POSITION4,
                                    R.string.SCBANNER_POSITION5});
                        }
                        UrlRouter.from(getContext()).jump(response.list.get(index).jump_url);
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed request still shows the banner container instead of hiding it.
                mBannerLayout.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four registered ones fall through with no action.
        int id = v.getId();
        if (id == R.id.ranking) {
            AdPresenter.pvuvStatics(R.string.SCWAIST_LINE_POSITION1);
            ARouterUtils.toActivity("/book/ranking_list");
        } else if (id == R.id.category) {
            AdPresenter.pvuvStatics(R.string.SCWAIST_LINE_POSITION2);
            ARouterUtils.toActivity("/book/category");
        } else if (id == R.id.end) {
            AdPresenter.pvuvStatics(R.string.SCWAIST_LINE_POSITION3);
            ARouterUtils.toActivity("/book/finished");
        } else if (id == R.id.topic) {
            AdPresenter.pvuvStatics(R.string.SCWAIST_LINE_POSITION4);
            ARouterUtils.toActivity("/book/topic_list");
        }
    }
}
