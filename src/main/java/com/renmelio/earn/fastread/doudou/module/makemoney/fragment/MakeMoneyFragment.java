/*
 * Hosts the make-money screen: a title bar above a tab strip and a ViewPager with three child
 * pages for apprentice, daily and weekly earning. Callers build it through newIntance, whose
 * bundle sets the starting tab and whether the back button shows. onCreateView finds the views,
 * and init reads those arguments, sizes a status-bar spacer, builds the pager and selects the
 * starting tab. Later tab changes come from user taps or from switchTab, and both record the
 * position in mSubTabIndex.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.renmelio.common.fastread.doudou.common.view.tablayout.OnTabSelectListener;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.renmelio.earn.fastread.doudou.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/make_money/home_make_money_fragment")
public class MakeMoneyFragment extends BaseFragment implements ISwitchTab {
    /**
     * Argument keys written by newIntance and read back by parseArguments.
     */
    public static final String EXTRA_SUB_TAB = "sub_tab_index";
    public static final String EXTRA_SHOW_BACK = "show_back";
    /**
     * Sub-tab indices; they match the order in which init adds the pages.
     */
    public static final int SUB_TAB_APPRENTICE = 0;
    public static final int SUB_TAB_EVERYDAY = 1;
    public static final int SUB_TAB_WEEKLY = 2;
    View mTitlePlaceHolder;
    TitlebarView mTitle;
    SlidingTabLayout mTabLayout;

    ViewPager mPager;

    private boolean mShowBack;
    private int mSubTabIndex;

    /**
     * The values go into the arguments bundle rather than fields, so they survive the system
     * recreating the fragment and are read in parseArguments when the view is built.
     */
    public static MakeMoneyFragment newIntance(int subTabIndex, boolean showBack) {
        MakeMoneyFragment fragment = new MakeMoneyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SUB_TAB, subTabIndex);
        bundle.putBoolean(EXTRA_SHOW_BACK, showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        // Without arguments the defaults remain: tab 0, the apprentice page, and no back button.
        if (bundle == null)
            return;
        mSubTabIndex = bundle.getInt(EXTRA_SUB_TAB);
        mShowBack = bundle.getBoolean(EXTRA_SHOW_BACK);
    }

    public MakeMoneyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_make_money_layout, null);
        initView(rootView);
        init();
        return rootView;
    }

    private void init() {
        parseArguments();
        //设置状态栏占位高度
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // The cast requires the placeholder's parent to be a LinearLayout. Setting its height to
        // the status bar height pushes the title below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mTitlePlaceHolder.setLayoutParams(layoutParams);

        if (!mShowBack) {
            mTitle.goneLeftContainer();
        }
        mTitle.goneRightContainer();
        mTitle.setTitle("赚钱");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ApprenticeFragment());
        fragments.add(new EverydayFragment());
        fragments.add(new WeeklyFragment());

        String[] titles = {"收徒赚钱", "每日赚钱", "每周赚钱"};
        CustomFragmentAdapter adapter = new CustomFragmentAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(adapter);
        mTabLayout.setViewPager(mPager, titles);
        // A limit of 3 with only three pages keeps every page alive. EverydayFragment's view and
        // its event subscriptions therefore stay in place when the user swipes to another tab.
        mPager.setOffscreenPageLimit(titles.length);
        // An out-of-range index is ignored, and no tab is selected here.
        if (mSubTabIndex >= 0 && mSubTabIndex < fragments.size()) {
            mTabLayout.setCurrentTab(mSubTabIndex);
        }
        // The listener is attached after the initial setCurrentTab, so that first selection is not
        // reported through it.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mSubTabIndex = position;
                // The tab position indexes the ZQTOP_POSITION string array directly, so the array
                // needs at least one entry per tab.
                String[] array = getResources().getStringArray(R.array.ZQTOP_POSITION);
                AdPresenter.pvuvStaticsByString(array[position]);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void switchTab(int position) {
        // mTabLayout is null until onCreateView runs, so earlier calls are ignored; out-of-range
        // positions are ignored too.
        if (position >= 0 && mTabLayout != null && position < mTabLayout.getTabCount()) {
            mTabLayout.setCurrentTab(position);
            mSubTabIndex = position;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initView(View rootView) {
        mTitlePlaceHolder = rootView.findViewById(R.id.title_place_holder);
        mTitle = rootView.findViewById(R.id.title_layout);
        mTabLayout = rootView.findViewById(R.id.tab_layout);
        mPager = rootView.findViewById(R.id.pager);
    }
}
