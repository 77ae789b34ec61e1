/*
 * Personal-center screen: on create it hides the base title bar and shows a new
 * PersonCenterFragment under the tag "person_center" through the base activity's showFragment.
 */
package com.renmelio.personal.fastread.doudou.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.personal.fastread.doudou.module.personal.fragment.PersonCenterFragment;

public class PersonActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar();
        PersonCenterFragment fragment = new PersonCenterFragment();
        showFragment(fragment, "person_center");
    }
}
