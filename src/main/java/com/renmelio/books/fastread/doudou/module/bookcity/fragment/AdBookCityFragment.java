/*
 * Hosts the book city screen: a sliding tab bar over a three-page ViewPager with a selected page,
 * a male page and a female page, plus a search button that opens the search route. onCreateView
 * finds the views and calls init. init offsets the search icon and tabs below the status bar,
 * resolves the start tab through parseArguments, wires the pager and tab bar, and finally calls
 * switchTab. Selecting a tab asks that page, through BookCityCallListener, how far it has scrolled
 * and restyles the top bar to match. Child pages read the top bar views through the getters and
 * call switchTab to move between tabs.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.event.ScrollEvent;
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ICancelRefreshing;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.tablayout.OnTabSelectListener;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/book/home_book_city_fragment")
public class AdBookCityFragment extends BaseFragment implements ICancelRefreshing, ISwitchTab {
    /**
     * Tab positions; they match the order pages are added in init and the ScrollEvent types the
     * male and female pages compare against.
     */
    public static final int TYPE_TAB_SELECTED = 0;
    public static final int TYPE_TAB_MALE = 1;
    public static final int TYPE_TAB_FEMALE = 2;

    SlidingTabLayout mTabLayout;
    ViewPager mPager;
    FrameLayout mTop;
    ImageView mSearch;
    ImageView mTopMask;

    /**
     * Tab chosen at startup by parseArguments and applied by switchTab at the end of init.
     */
    int mSubTabIndex;
    int mCurTab = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML layout params of the root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_book_city_layout, null);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mPager = view.findViewById(R.id.pager);
        mTop = view.findViewById(R.id.top);
        mSearch = view.findViewById(R.id.search);
        mTopMask = view.findViewById(R.id.top_mask);
        view.findViewById(R.id.search).setOnClickListener((v) -> {
            AdPresenter.pvuvStatics(R.string.SCSEARCH);
            ARouterUtils.toActivity("/book/search");
        });
        init();
        return view;
    }

    private void parseArguments() {
        // A sub_tab_index of 0 or more passed in the arguments selects the start tab.
        if (getArguments() != null && getArguments().getInt("sub_tab_index", -1) >= 0) {
            mSubTabIndex = getArguments().getInt("sub_tab_index", -1);
            return;
        }
        String sex = MMKVUserManager.getInstance().getLoginSex();
        // Otherwise the start tab comes from the stored login sex: an empty value means tab 0. A
        // non-numeric value throws NumberFormatException.
        mSubTabIndex = Integer.valueOf(TextUtils.isEmpty(sex) ? "0" : sex);
    }

    private void init() {
        // Pushes the search icon and the tab bar down by the status bar height plus a fixed gap
        // (14dp and 12dp) so both sit below the status bar.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        ((FrameLayout.LayoutParams) mSearch.getLayoutParams()).topMargin = DisplayUtils.dip2px(getContext(), 14) + statusBarHeight;
        // Reassigning the mutated params requests a new layout so the margin takes effect.
        mSearch.setLayoutParams(mSearch.getLayoutParams());
        ((FrameLayout.LayoutParams) mTabLayout.getLayoutParams()).topMargin = statusBarHeight + DisplayUtils.dip2px(getContext(), 12);
        mTabLayout.setLayoutParams(mTabLayout.getLayoutParams());

        // Must run before switchTab at the end of init, which reads mSubTabIndex.
        parseArguments();

        // Page order must line up with titles and with TYPE_TAB_SELECTED, TYPE_TAB_MALE and
        // TYPE_TAB_FEMALE, since switchTab and the tab listener index pages by position.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new AdSelectedFragment());
        fragments.add(AdMaleOrFemaleFragment.newInstance(TYPE_TAB_MALE));
        fragments.add(AdMaleOrFemaleFragment.newInstance(TYPE_TAB_FEMALE));

        String[] titles = new String[]{"精选", "男频", "女频"};
        CustomFragmentAdapter adapter = new CustomFragmentAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(adapter);
        mTabLayout.setViewPager(mPager, titles);
        // A limit of 3 covers every other page, so no page is destroyed when swiping away and each
        // keeps its scroll position.
        mPager.setOffscreenPageLimit(titles.length);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passes the position together with the three statistic string ids in tab order.
                AdPresenter.pvuvStatics(position, new int[]{R.string.SCTOP_POSITION1, R.string.SCTOP_POSITION2, R.string.SCTOP_POSITION3});
                Fragment fragment = fragments.get(position);
                // A page scrolled away from the top gets a solid white bar, dark text and the
                // theme indicator. A page at the top, or one not implementing
                // BookCityCallListener, gets a transparent bar with the mask shown, a white search
                // icon and white text.
                if (fragment instanceof BookCityCallListener && ((BookCityCallListener) fragment).getScrollDistance() > 0) {
                    mTop.setBackgroundColor(0xffffffff);
                    mTopMask.setVisibility(View.GONE);
                    mSearch.setImageResource(R.mipmap.ic_search);
                    mTabLayout.setIndicatorColor(getResources().getColor(R.color.theme));

                    mTabLayout.setTextBold(1);
                    mTabLayout.setTextSelectColor(Color.parseColor("#333333"));
                    mTabLayout.setTextUnselectColor(Color.parseColor("#999999"));

                } else {
                    mTop.setBackgroundColor(0);
                    mTopMask.setVisibility(View.VISIBLE);
                    mSearch.setImageResource(R.mipmap.ic_search_white);
                    mTabLayout.setTextBold(0);
                    mTabLayout.setIndicatorColor(getResources().getColor(R.color.white));
                    mTabLayout.setTextSelectColor(Color.WHITE);
                    mTabLayout.setTextUnselectColor(getResources().getColor(R.color.book_city_tab_unselect_color));
                }
            }

            @Override
            public void onTabReselect(int position) {
                AdPresenter.pvuvStatics(position, new int[]{R.string.SCTOP_POSITION1, R.string.SCTOP_POSITION2, R.string.SCTOP_POSITION3});
            }
        });

        switchTab(mSubTabIndex);
    }

    @Override
    public void switchTab(int tab) {
        // Ignored until the fragment is attached and the tab bar exists, and for negative tabs;
        // any other index goes straight to setCurrentTab.
        if (isAdded() && mTabLayout != null && tab >= 0) {
            mTabLayout.setCurrentTab(tab);
            // Selecting the first tab posts a ScrollEvent of type 0; the male and female pages
            // only react to their own type 1 or 2, so they ignore it.
            if (tab == 0) {
                ScrollEvent event = new ScrollEvent();
                event.type = 0;
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Exposed so child pages can restyle the shared top bar as their lists scroll;
     * AdMaleOrFemaleFragment hands all four views to AdSelectedFragment.scrollToTop.
     */
    public FrameLayout getTop() {
        return mTop;
    }

    public ImageView getSearch() {
        return mSearch;
    }

    public ImageView getTopMask() {
        return mTopMask;
    }

    public SlidingTabLayout getTabLayout() {
        return mTabLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd here pairs with onPageStart in onResume, tracking the page under the class's
        // simple name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * The index goes into the sub_tab_index argument; a negative value makes parseArguments fall
     * back to the login sex.
     */
    public static AdBookCityFragment newIntance(int subTabIndex) {
        AdBookCityFragment fragment = new AdBookCityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_tab_index", subTabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }
}
