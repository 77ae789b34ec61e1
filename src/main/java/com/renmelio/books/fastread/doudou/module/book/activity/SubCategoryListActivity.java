/*
 * Opens a book list for one sub category: it reads two category ids and a site from the launching
 * intent, hands them to SubCategoryFragment, and uses the title extra as the screen title. Resume
 * and pause are reported to the Umeng analytics agent under the class's simple name.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.books.fastread.doudou.module.book.fragment.SubCategoryFragment;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 子分类图书列表
 */
@Route(path = "/book/sub_category_list")
public class SubCategoryListActivity extends BaseActivity {

    /**
     * Keys for the intent extras that onCreate reads. A missing extra arrives as null and is
     * passed on unchanged.
     */
    public static final String EXTRA_CATEGORY_ID_1 = "category_id_1";
    public static final String EXTRA_CATEGORY_ID_2 = "category_id_2";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SITE = "site";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        showFragment(SubCategoryFragment.newInstance(getIntent().getStringExtra(EXTRA_CATEGORY_ID_1),
                getIntent().getStringExtra(EXTRA_CATEGORY_ID_2), getIntent().getStringExtra(EXTRA_SITE)),
                "subcategory");
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
