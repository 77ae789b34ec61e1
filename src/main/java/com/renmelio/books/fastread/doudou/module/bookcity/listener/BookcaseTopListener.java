/*
 * Callbacks for the shelf's pinned top book: a click passes the book, a long press passes nothing.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.listener;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

/**
 * 书架头部置顶书籍的点击/长按
 */
public interface BookcaseTopListener {

    void setOnClickListener(BookInfo topBook);

    void setOnLongClickListener();
}
