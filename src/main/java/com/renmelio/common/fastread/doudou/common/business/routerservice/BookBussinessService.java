/*
 * ARouter provider interface for book operations: loading a book's chapter list, opening the
 * reader, adding to or removing from the shelf, and saving chapter info from downloaded content.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;

/***
 * 管理书架中的书籍
 */

public interface BookBussinessService extends IProvider {
    void getAllSimpleChapters(String bookId);


    void startReaderActivity(Context context, ReaderInputParams params);

    void clearReference();

    void addToShelf(String bookId);

    void delFromShelf(String bookId);

    boolean saveSimpleChapterInfoByDownload(String content);

}
