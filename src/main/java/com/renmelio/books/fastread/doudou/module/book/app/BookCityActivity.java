/*
 * Hosts the book city screen: after base setup it hides the title bar and shows an
 * AdBookCityFragment under the tag "bookcity".
 */
package com.renmelio.books.fastread.doudou.module.book.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renmelio.books.fastread.doudou.module.bookcity.fragment.AdBookCityFragment;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;

public class BookCityActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goneTitlebar();

		showFragment(new AdBookCityFragment(),"bookcity");
	}
}
