/*
 * Screen titled for the user's feedback. It hosts a new FeedbackListFragment under the tag
 * my_feedback and sets no layout of its own.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.personal.fastread.doudou.module.personal.fragment.FeedbackListFragment;

/**
 * 我的反馈：显示 FeedbackListFragment
 */
public class MyFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的反馈");
        showFragment(new FeedbackListFragment(), "my_feedback");
    }
}
