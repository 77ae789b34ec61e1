/*
 * Screen reached through the router path that shows the message center: it sets the title and
 * shows a MessageFragment, which holds the message list.
 */
package com.renmelio.novel.fastread.doudou.module.message.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.novel.fastread.doudou.module.message.fragment.MessageFragment;

/**
 * The fragment goes in under the tag "message", so it can be found again by that tag.
 */
@Route(path = "/message/center")
public class MessageActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("消息");

        showFragment(new MessageFragment(), "message");
    }
}
