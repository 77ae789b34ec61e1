/*
 * Hides the title bar and shows MakeMoneyFragment on a chosen sub tab, reached by the route
 * /make_money/make_money_activity, with swipe-back turned off.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.MakeMoneyFragment;

@Route(path = "/make_money/make_money_activity")
public class MakeMoneyActivity extends BaseActivity {

    public static final String EXTRA_SUB_TAB_INDEX = "sub_tab_index";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar();
        String stringExtra = getIntent().getStringExtra(EXTRA_SUB_TAB_INDEX);
        int subTabIndex = 0;
        // The index arrives as a string extra: "2" opens sub tab 2, a missing or empty value opens
        // tab 0, and text that isn't an integer makes parseInt throw NumberFormatException.
        if(!TextUtils.isEmpty(stringExtra)) {
            subTabIndex = Integer.parseInt(stringExtra);
        }
        showFragment(MakeMoneyFragment.newIntance(subTabIndex, true), "makemoney");
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
