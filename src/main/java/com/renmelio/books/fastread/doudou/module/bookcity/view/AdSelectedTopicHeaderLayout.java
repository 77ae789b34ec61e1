/*
 * Builds a vertical header that loads a horizontal banner of topic images for a given type name,
 * then shows or hides the banner depending on the result. Any constructor inflates the layout and
 * caches the banner, change text, divider and label views. refresh then requests 20 banner items
 * through BookCityPresenter, binds their image URLs to the BannerLayout in the callback, and wires
 * item clicks to UrlRouter. Tapping the change text opens the full topic list route. The needTrack
 * flag, set only by the two-argument constructor, decides whether banner clicks also record a
 * statistic.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.TopicBannerParams;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.BannerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-头部banner的ViewPager
 */

public class AdSelectedTopicHeaderLayout extends LinearLayout implements View.OnClickListener{


    /**
     * Off by default; when true, clicks on the first five banner items also report a statistic.
     */
    boolean needTrack=false;

    public AdSelectedTopicHeaderLayout(Context context) {
        super(context);
        init();
    }

    public AdSelectedTopicHeaderLayout(Context context, boolean track) {
        super(context);
        init();
        // Assigned after init(), which works because the flag is only read later, inside click
        // handlers.
        this.needTrack=track;
    }

    public AdSelectedTopicHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSelectedTopicHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout, so initView can look them up from the returned view.
        initView(LayoutInflater.from(getContext()).inflate(R.layout.item_ad_selected_topic_banner_layout,this));
    }

    BannerLayout mBanner;

    TextView mChange;

    View mDivider;

    TextView mLabel;

    private void initView(View view){
        mBanner=view.findViewById(R.id.banner);
        mChange=view.findViewById(R.id.change);
        mDivider=view.findViewById(R.id.divider) ;
        mLabel=view.findViewById(R.id.label);
        // Only the change text is registered for onClick; the banner gets its own item listener on
        // each successful refresh.
        mChange.setOnClickListener(this);
    }

    /**
     * Header texts are set before the network load starts, so the label shows even if the banner
     * request fails.
     */
    public void refresh(String type_name,String label, String tip){
        mLabel.setText(label);
        mChange.setText(tip);
        refresh(type_name);
    }

    public void refresh(String type_name){
        // A new presenter and a new params object are built on every call; nothing is kept between
        // refreshes.
        BookCityPresenter presenter=new BookCityPresenter(null);
        TopicBannerParams bannerParams= new TopicBannerParams();
        bannerParams.type_name=type_name;
        // Asks for 20 items through the num field.
        bannerParams.num=20;
        presenter.getTopicsBanner(bannerParams, new INetCommCallback<List<BannerItem>>(){
            @Override
            public void onResponse(List<BannerItem> response) {
                Log.d("banner","getTopicsBanner onResponse");
                // An empty list hides both the banner and its divider, so the header collapses to
                // the label row.
                if(Utils.isEmptyList(response)) {
                    DisplayUtils.gone(mBanner, mDivider);
                } else {
                    DisplayUtils.visible(mBanner, mDivider);
                    List<String> requests = new ArrayList<>();
                    // URLs are collected in response order, so banner position i maps back to
                    // response.get(i) in the click listener.
                    for(BannerItem item : response){
                        requests.add(item.img_url);
                    }
                    mBanner.setViewUrls(requests, DisplayUtils.dip2px(getContext(),22));
                    // Sets a 4dp gap between pages; invalidate requests a redraw so the new margin
                    // shows at once.
                    mBanner.getPager().setPageMargin(DisplayUtils.dip2px(getContext(),4));
                    mBanner.getPager().invalidate();
                    mBanner.setOnBannerItemClickListener(position -> {
                        // A position is used only if it indexes into the response list captured by
                        // this callback.
                        if(position < response.size()) {
                            UrlRouter.from(getContext()).jump(response.get(position).jump_url);
                            // Only positions 0 to 4 are tracked; position 2, for example, reports
                            // entry 2 of the FXBANNER_POSITION string array.
                            if(needTrack && position<5){
                                AdPresenter.pvuvStaticsByString(getResources().getStringArray(R.array.FXBANNER_POSITION)[position]);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String error) {
                // On a failed request the banner and divider are hidden, the same as for an empty
                // response.
                DisplayUtils.gone(mBanner, mDivider);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void onClick(View v) {
        // Clicks routed here come from the change text and open the full topic list.
        ARouterUtils.toActivity("/book/topic_list_all");
    }
}
