/*
 * Saved reading position of a book: the chapter, the page within it and an older character offset.
 * Only bookId, chapter and pagePos have setters; startPos is set directly.
 */
package com.renmelio.books.fastread.doudou.module.reader.bean;

/**
 * 阅读记录
 */
public class BookRecordBean {
    public String bookId;
    public int chapter;//章节，从1开始，0表示没有记录
    public int pagePos;//章节里的页码，从0开始
    public int startPos;//老阅读器的字符位置

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }
}
