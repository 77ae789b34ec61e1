/*
 * Declares the shelf screen's display calls that ShelfPresenter makes from main-thread callbacks,
 * on top of ContentView typed to ShelfTopData.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import java.util.List;

public interface ShelfView extends ContentView<ShelfTopData> {
    void showRecentBookInfos(BaseResult<ShelfTopData> data);

    void showNewRecentBookInfos(BaseResult<List<RecentBookInfo>> data);

    /**
     * isMerge is false for the list read from cache and true for the network list after its
     * is_updated flags were merged.
     */
    void showShelfBookInfos(List<BookInfo> data, boolean isMerge);

    void showAddToShelf(BookInfo data);
}
