/*
 * View contract for a chapter screen: a ContentView for full chapter content, plus a hook for
 * summary info.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

public interface IChapterView extends ContentView<BaseResult<ChapterBean>> {
    /**
     * Called from BookPresenter.getSimpleChapterInfo.
     */
    public void showSimpleChapterInfo(SimpleChapterBean simpleChapterBean);
}
