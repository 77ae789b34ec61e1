/*
 * Pages over a caller-supplied fragment list. instantiateItem writes back whichever fragment the
 * FragmentManager actually returns, and destroyItem is empty, so this adapter never detaches
 * pages.
 */
package com.renmelio.common.fastread.doudou.base.baseadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * @Title 自定义viewpager适配器
 *
 */
public class CustomFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public CustomFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Replacing the list entry keeps getItem pointing at the fragment the FragmentManager
        // holds, such as one it restored after the activity was recreated.
        fragments.set(position, fragment);
        return fragment;
    }
}
