/*
 * Public-field holder for a book's details: a BookInfo, a ChapterBean, a CpInfo and two BookInfo
 * lists.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * 书籍详情
 */
public class BookDetailsBean {
    public BookInfo book_info;
    public ChapterBean last_chapter_info;
    public CpInfo cp_info;
    public List<BookInfo> like_book;
    public List<BookInfo> like_shudan;

    /**
     * Has the same three fields as CpEntity, but it is a separate type.
     */
    public static class CpInfo {
        public String origin_company;
        public String shelves_time;
        public String target_company;
    }
}
