/*
 * Shows one ranking list, such as the popularity, collection or completed ranking, for a given
 * site. newInstance stores the ranking type and site; onCreate copies them into a
 * BookListReqParams. provideAdapter picks the row adapter from the type, and updateViews attaches
 * the presenter's view and requests the list. onChangeSex switches the site and reloads from page
 * 1, and tapping a row opens the book's detail page.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookListReqParams;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.RankingCollectAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.RankingFinishedAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.RankingRenqiAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;

/**
 * 排行榜
 *
 */
public class RankingListFragment extends BaseListFragment<BookInfo> implements OnRecyclerViewItemClickListener,
		IChangeSexListener{

	private String mType;
	/**
	 * Kept as an int, while the request holds it as a string; for example, 2 becomes "2".
	 */
	private int mSite;
	public static final String EXTRA_RANKINGLIST_PARAMS = "ranklist_type";   //排行榜类型
	public static final String EXTRA_RANKINGLIST_SITE = "ranklist_site";
	public static final String TYPE_RANKINGLIST_RENQI = "click";  //人气总榜
	public static final String TYPE_RANKINGLIST_COLLECT= "collect";  //收藏榜
	public static final String TYPE_RANKINGLIST_FINISH = "wanben";  //完本榜


	/**
	 * Built during field initialization, so it takes whatever lifeCyclerSubject holds when the
	 * fragment is constructed, not in onCreate as in the other fragments here.
	 */
	private BookCityPresenter mPresenter = new BookCityPresenter(lifeCyclerSubject);

	/**
	 * 创建
	 * @param rankingType 排行榜类型
	 * @param site  男女频
	 * @return
	 */
	public static RankingListFragment newInstance(String rankingType,int site) {
		RankingListFragment fragment = new RankingListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_RANKINGLIST_PARAMS, rankingType);
		bundle.putInt(EXTRA_RANKINGLIST_SITE,site);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created even when there are no arguments, so the later casts always succeed; its fields
		// then keep their defaults.
		mRequestParams = new BookListReqParams();
		Bundle bundle = getArguments();
		if (bundle != null){
			mType = bundle.getString(EXTRA_RANKINGLIST_PARAMS);
			// A missing key yields 1, the value of BookConstants.MALE.
			mSite = bundle.getInt(EXTRA_RANKINGLIST_SITE,1);
			((BookListReqParams)mRequestParams).order_type = mType;
			((BookListReqParams)mRequestParams).site =  mSite+"";
		}


	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void updateViews() {
		super.updateViews();

		// The view is set on each update, before the request, so the first results reach this
		// fragment.
		mPresenter.setBookView(this);
		mPresenter.getRankingList((BookListReqParams)mRequestParams);
	}

	@Override
	public void onItemClick(View v,int position) {
		// Skips positions past the data, such as footer rows; for example, with one header and 10
		// books, position 11 gives index 10 and is ignored.
		if (position - mAdapter.getHeaderViewsCount() >= mList.size()){
			return;
		}
		ARouterUtils.toActivity("/book/detail","book_id",mList.get(position - mAdapter.getHeaderViewsCount()).book_id);
	}

	@Override
	protected BaseQuickAdapter provideAdapter() {
		// Picks the row adapter from the ranking type. For any other type no branch assigns
		// mAdapter here, and the click listener is attached only when mAdapter is non-null.
		if (TYPE_RANKINGLIST_RENQI.equals(mType)) {
			mAdapter = new RankingRenqiAdapter(getActivity(), mList);
		}else if (TYPE_RANKINGLIST_COLLECT.equals(mType)){
			mAdapter = new RankingCollectAdapter(getActivity(),mList);
		}else if (TYPE_RANKINGLIST_FINISH.equals(mType)){
			mAdapter = new RankingFinishedAdapter(getActivity(),mList);
		}
		if (mAdapter != null){
			mAdapter.setOnItemClickListener(this);
		}
		return mAdapter;
	}


	@Override
	protected void getContentAysnc(PageRequestParams requestParams) {
		// Sends the field, not the passed parameter; the two are the same object when called from
		// onChangeSex.
		mPresenter.getRankingList((BookListReqParams)mRequestParams);
	}

	/**
	 * Resets to page 1 because the new site changes which books the list holds; the ranking type
	 * and adapter stay the same.
	 */
	@Override
	public void onChangeSex(int sex) {
		((BookListReqParams)mRequestParams).page = 1;
		((BookListReqParams)mRequestParams).site = sex+"";
		mSite = sex;
		getContentAysnc(mRequestParams);
	}
}
