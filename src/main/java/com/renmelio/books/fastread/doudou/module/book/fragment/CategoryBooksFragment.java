/*
 * Shows the books in one category as a paged list. newInstance packs both category ids and the
 * site into arguments; onCreate turns them into a SelectedCategoryReq held in mRequestParams and
 * registers the fragment as the presenter's book view. updateViews sends the first request, and
 * onClassifyIdChanged swaps only the second category id and reloads. Tapping a row routes to the
 * book detail page. The view is detached in onDestroyView and attached again in onViewCreated.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.SelectedBottomAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedCategoryReq;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

/**
 * 书城--> 分类具体书籍
 *
 */
public class CategoryBooksFragment extends BaseListFragment<BookInfo> implements IItemChangedListener {

	/**
	 * Created in onCreate with the fragment's lifecycle subject; it reports results to this
	 * fragment through setBookView.
	 */
	private BookCityPresenter mPresenter;

	private String mSite;
	private String mCategoryId1;
	private String mCategoryId2;

	/**
	 * 创建ListFragment
	 *
	 * @param categoryId1 分类1 id
	 * @param categoryId2 分类2 id
	 * @return
	 */
	public static CategoryBooksFragment newInstance(String categoryId1, String categoryId2, String site) {
		CategoryBooksFragment fragment = new CategoryBooksFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_id_1", categoryId1);
		bundle.putString("category_id_2", categoryId2);
		bundle.putString("site", site);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Copies the three arguments into fields and builds the request the list loads with. With no
	 * arguments it returns early and mRequestParams stays as the base class left it, so the later
	 * casts to SelectedCategoryReq rely on arguments being set, as newInstance does.
	 */
	private void parseArugment() {
		Bundle bundle = getArguments();
		if (bundle == null){
			return;
		}
		mCategoryId1 = bundle.getString("category_id_1");
		mCategoryId2 = bundle.getString("category_id_2");
		mSite= bundle.getString("site");

		mRequestParams = new SelectedCategoryReq();
		((SelectedCategoryReq)mRequestParams).category_id_1 = mCategoryId1;
		((SelectedCategoryReq)mRequestParams).category_id_2 = mCategoryId2;
		((SelectedCategoryReq)mRequestParams).site = mSite;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any load, because getContentAysnc casts mRequestParams to
		// SelectedCategoryReq.
		parseArugment();
		mPresenter = new BookCityPresenter(lifeCyclerSubject);
		mPresenter.setBookView(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Registers the view again each time a view is created, because onDestroyView detaches it
		// while the fragment and its presenter live on.
		mPresenter.setBookView(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected BaseQuickAdapter provideAdapter() {
		mAdapter = new SelectedBottomAdapter(getActivity(), mList);
		mAdapter.setOnItemClickListener((view, position) -> {
			// Adapter positions include header rows, so the header count is subtracted; for
			// example, with one header, position 3 opens the book at mList index 2.
			ARouterUtils.toActivity("/book/detail","book_id",mList.get(position - mAdapter.getHeaderViewsCount()).book_id);


		});
		return mAdapter;
	}

	@Override
	protected void updateViews() {
		super.updateViews();
		// Starts a load with the request built from the arguments.
		getContentAysnc(mRequestParams);
	}

	@Override
	protected void getContentAysnc(PageRequestParams requestParams) {
		// The cast assumes parseArugment built a SelectedCategoryReq.
		mPresenter.getCategoryBooks((SelectedCategoryReq) requestParams);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with setBookView in onViewCreated.
		mPresenter.detachView();
	}

	/**
	 * Only category_id_2 changes. category_id_1, site and the rest of the request keep their
	 * current values, because the same request object is reused for the reload.
	 */
	@Override
	public void onClassifyIdChanged(String categoryId2) {
		((SelectedCategoryReq)mRequestParams).category_id_2 = categoryId2;
		getContentAysnc(mRequestParams);
	}
}
