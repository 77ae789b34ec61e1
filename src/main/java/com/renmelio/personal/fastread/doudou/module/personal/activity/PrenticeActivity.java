/*
 * Screen listing the user's prentices. It hosts a new PrenticeFragment under the tag prentice and
 * sets no layout of its own.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.personal.fastread.doudou.module.personal.fragment.PrenticeFragment;

/**
 * 我的徒弟：显示 PrenticeFragment
 */
public class PrenticeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的徒弟");
        showFragment(new PrenticeFragment(), "prentice");
    }
}
