/*
 * Screen routed at /personal/charge_no_ad that sets its title and hosts a ChargeFragment created
 * for the remove-ad type. It sets no layout of its own; the fragment is shown through the base
 * activity's showFragment.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;

/**
 * 免广告：显示去广告类型的 ChargeFragment
 */
@Route(path = "/personal/charge_no_ad")
public class ChargeNoAdActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("免广告");
        showFragment(ChargeFragment.newInstance(ChargeFragment.TYPE_REMOVE_AD), "charge_no_ad");
    }
}
