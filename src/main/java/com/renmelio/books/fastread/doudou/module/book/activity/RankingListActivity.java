/*
 * Shows three ranking lists (popularity, collections, finished books) as swipeable tabs and lets a
 * title-bar icon switch the whole page between two site values. Intent extras choose the starting
 * tab and site, and every RankingListFragment is created with that site. A tap on the icon toggles
 * mSite and its icon, then pushes the new value to each attached fragment that implements
 * IChangeSexListener. Resume and pause report page start and end to the analytics SDK.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.fragment.IChangeSexListener;
import com.renmelio.books.fastread.doudou.module.book.fragment.RankingListFragment;
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 排行榜页面 3个fragment
 */

@Route(path = "/book/ranking_list")
public class RankingListActivity extends BaseActivity {
  SlidingTabLayout mTabLayout;
  ViewPager mPager;
  ImageView mImageView;
  public static final String EXTRA_SITE = "site";
  public static final String EXTRA_TAB_POS = "tab_pos";
  /**
   * The toggle only ever sets 1 or 2; any other value from the intent shows the female icon, and
   * the first tap turns it into 1.
   */
  int mSite = 1;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ranklist_layout);
    mTabLayout = findViewById(R.id.tab_layout);
    mPager = findViewById(R.id.pager);
    setTitle("排行榜");
    mImageView = new ImageView(this);
    mTitle.getRightContainer().addView(mImageView);
    // Defaults to 0, the first tab.
    int index = getIntent().getIntExtra(EXTRA_TAB_POS, 0);
    mSite = getIntent().getIntExtra(EXTRA_SITE, 1);
    mImageView.setImageResource(mSite == 1 ? R.mipmap.ic_switch_male :
        R.mipmap.ic_switch_female);
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(RankingListFragment.newInstance("click", mSite));
    fragments.add(RankingListFragment.newInstance("collect", mSite));
    fragments.add(RankingListFragment.newInstance("wanben", mSite));
    // Titles match the fragments list by position, so the two lists must change together.
    String[] sTitles = new String[]{"人气榜", "收藏榜", "完本榜"};
    CustomFragmentAdapter adapter =
        new CustomFragmentAdapter(getSupportFragmentManager(), fragments);
    mPager.setAdapter(adapter);
    mTabLayout.setViewPager(mPager, sTitles);
    // Selects the starting tab only after the pager is bound to the tab layout.
    mTabLayout.setCurrentTab(index);
    // A limit of 3 with three pages keeps every fragment in memory while swiping between tabs.
    mPager.setOffscreenPageLimit(sTitles.length);
    mImageView.setOnClickListener(view -> {
      if (mSite == 1) {
        mImageView.setImageResource(R.mipmap.ic_switch_female);
        mSite = 2;
      } else {
        mImageView.setImageResource(R.mipmap.ic_switch_male);
        mSite = 1;
      }
      for (Fragment f : fragments) {
        // Fragments not currently added are skipped, so the call only reaches fragments attached
        // to this activity.
        if (f.isAdded() && f instanceof IChangeSexListener) {
          ((IChangeSexListener) f).onChangeSex(mSite);
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    MobclickAgent.onPageStart(getClass().getSimpleName());  // [1]统计页面
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);    // 友盟上报
    MobclickAgent.onPageEnd(getClass().getSimpleName());    // 页面统计

  }
}
