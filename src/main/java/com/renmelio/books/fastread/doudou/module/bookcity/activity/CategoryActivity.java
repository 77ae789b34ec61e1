/*
 * Opens the category screen: after setting the title it hands the display to a new
 * CategoryFragment through the base activity's showFragment under the tag "category". The activity
 * keeps no state or logic of its own.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.module.book.fragment.CategoryFragment;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;

/**
 * 书城 -> 分类
 */
@Route(path = "/book/category")
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分类");
        showFragment(CategoryFragment.newInstance(), "category");
    }
}
