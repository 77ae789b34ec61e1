package com.renmelio.books.fastread.doudou.module.book.fragment;

/**
 * 男女频改变监听
 *
 */
public interface IChangeSexListener {
	/**
	 * sex is used as the site value; RankingListFragment sends it as site and reloads from page 1.
	 */
	void onChangeSex(int sex);
}
