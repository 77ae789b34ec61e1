/*
 * Shows every book category in one non-paged list. onCreate creates the presenter and registers
 * this fragment as its category view. onCreateView binds the refresh layout, list and empty layout
 * and builds the adapter; onActivityCreated then asks the presenter for all categories. The
 * presenter answers through the ContentView callbacks: showLoading, then showContent or showError,
 * which switch the empty layout between loading, error and no-data states. onResume and onPause
 * report page timing to Umeng.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.CategoryAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城 -> 分类
 *
 */
public class CategoryFragment extends BaseFragment implements ContentView<BaseResult<List<SelectedCategoryBean>>> {

	/**
	 * Handed to CategoryAdapter in init; showContent refills this same instance and then notifies
	 * the adapter.
	 */
	List<SelectedCategoryBean> mList = new ArrayList<>();

	RecyclerView mRecylerView;
	EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;

	BookCityPresenter mPresenter;

    CategoryAdapter mAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPresenter = new BookCityPresenter(lifeCyclerSubject);
		mPresenter.setCategoryView(this);

	}

	public static CategoryFragment newInstance(){
		return new CategoryFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout attributes have no container to
		// resolve against.
		View view = inflater.inflate(R.layout.layout_common_refresh_rv, null, false);

        mRecylerView = view.findViewById(R.id.recyler_view);
    	mEmptyLayout = view.findViewById(R.id.empty_layout);
    	mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
		// init uses the three views found above, so it must come after these lookups.
		init();
		// Registers the view again after onDestroyView detached it, so a recreated view receives
		// results.
		mPresenter.setCategoryView(this);
		return view;
	}

	private void init(){
		// Pure scroll mode turns off pull-to-refresh and load-more in TwinklingRefreshLayout, so
		// loads come only from getData and the retry listener.
		mSwipeRefresh.setPureScrollModeOn();

		mEmptyLayout.setRetryListener(() -> getData());

		mAdapter = new CategoryAdapter(getActivity(), mList);
		// An 18dp transparent footer leaves space below the last category; converting from dp
		// keeps the gap the same physical size on every screen density.
		View view = BookCityUtils.addEmptyFooter(getActivity(),
				DisplayUtils.dip2px(getActivity(), 18), Color.TRANSPARENT);
		mAdapter.addFooterView(view);

		RecyclerViewHelper.initRecyclerViewV(getActivity(), mRecylerView, false, mAdapter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views used by the loading callbacks are already bound.
        getData();
	}

	private void getData() {
		mPresenter.getAllCategories();
	}

	@Override
	public void showLoading(String loadText) {
		// Status 1 is what this class passes while a load is in progress; showError uses 2 and 3.
		mEmptyLayout.setEmptyStatus(1);
	}

	@Override
	public void dismissLoading() {
		// Guards against a call made before onCreateView has bound mEmptyLayout.
		if (mEmptyLayout != null) {
			mEmptyLayout.hide();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPresenter.detachView();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Umeng session and page timing; onPause closes both with the same page name, the class's
		// simple name.
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void showContent(BaseResult<List<SelectedCategoryBean>> result) {
		// Replaces the whole list with result.result.data; addAll throws if that data list is
		// null.
		dismissLoading();
        mList.clear();
        mList.addAll(result.result.data);
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void showError(int errorCode, String errorMsg) {
        dismissLoading();
        // Code -1 and every code other than CODE_NO_DATA show status 2; only CODE_NO_DATA shows
        // status 3.
        if (errorCode == -1){
            mEmptyLayout.setEmptyStatus(2);
        }else if (errorCode == BaseObserver.CODE_NO_DATA) {
            mEmptyLayout.setEmptyStatus(3);
        } else {
            mEmptyLayout.setEmptyStatus(2);
        }
    }
}
