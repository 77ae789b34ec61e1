/*
 * Plain holder for a chapter's book id, 1-based index and title; after recycle() only the title is
 * null.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

/**
 * 一个章节的位置信息，排版和请求章节时使用
 */
public class TxtChapter {

    public String bookId;
    public int chapterIndex;//章节位置，从1开始
    public String title;//章节标题

    public TxtChapter(String bookId, int chapterIndex, String title) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.title = title;
    }

    /**
     * 用完后释放排版用的标题；bookId 和 chapterIndex 保留给请求章节的一方
     */
    public void recycle() {
        title = null;
    }
}
