/*
 * Compact chapter record: ids, order, titles, price and chapter count, plus the content ids and
 * orders of the next and last chapters.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 章节简要信息（app/chapter/contentinfo、app/chapter/allchapters）
 */
public class SimpleChapterBean {
    public String content_id;
    public String order;
    public String title;
    public String book_title;
    public String chapter_count;
    public int price;
    public String next_content_id;
    public String next_order;
    public String last_content_id;
    public String last_order;
}
