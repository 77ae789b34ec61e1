package com.renmelio.books.fastread.doudou.module.book.fragment;

/**
 * 分类Tab具体分类改变监听
 *
 */
public interface IItemChangedListener {
	/**
	 * Only the second-level category id changes; the first-level id stays fixed.
	 */
	void onClassifyIdChanged(String id2);
}
