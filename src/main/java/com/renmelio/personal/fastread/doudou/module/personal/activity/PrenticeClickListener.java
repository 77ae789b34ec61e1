/*
 * Click listener that starts PrenticeActivity from the clicked view's own context, so it needs no
 * reference to any screen.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.content.Intent;
import android.view.View;

/**
 * 资料页"我的徒弟"一行：打开徒弟列表
 */
public class PrenticeClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), PrenticeActivity.class));
    }
}
