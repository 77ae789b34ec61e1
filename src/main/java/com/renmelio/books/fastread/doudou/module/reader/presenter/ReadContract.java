/*
 * Declares the view and presenter halves of the reading screen's MVP pair. The presenter fetches
 * chapter content and chapter info and reports reading activity, then pushes content or failures
 * back to the view.
 */
package com.renmelio.books.fastread.doudou.module.reader.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.base.basemvp.MvpContract;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

/**
 * 阅读业务接口
 *
 */
public interface ReadContract extends MvpContract {

    interface View extends MvpView {

        /**
         * 显示阅读章节详情
         *
         * @param content
         */
        void showContent(BaseResult<ChapterBean> content);

        /**
         * ReadPresenter calls this with code -1 and "no net" when offline. Otherwise it passes the
         * failed request's code and message, keyed by the requested content id.
         */
        void showError(String contentId, int errorCode, String errMsg);
    }

    /**
     * getSimpleChapterInfo answers through its own callback rather than the view, and
     * upLoadUserReadaction reports nothing back.
     */
    interface Presenter extends MvpContract.Presenter<View> {

        /**
         * 获取文章章节详情
         *
         * @param params
         */
        void getChapterContent(ChapterRequestParams params);


        /**
         * 获取简单章节信息
         */
        void getSimpleChapterInfo(String bookId, String chapterIndex, INetCommCallback<SimpleChapterBean> iNetCommCallback);

        /**
         * 上传阅读状态
         *
         * @param book_id
         * @param chapter_id
         * @param page_num
         * @param stay_time
         */
        void upLoadUserReadaction(String book_id, String chapter_id, int page_num, long stay_time);
    }

}
