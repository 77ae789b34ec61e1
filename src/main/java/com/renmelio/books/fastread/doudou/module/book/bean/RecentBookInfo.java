/*
 * A recently read book with cover, author, chapter order, content id and chapter count as strings,
 * plus an is_selected flag.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 最近阅读的一本书（app/userread/lists 与书架顶部的 zuijin_yuedu）
 */
public class RecentBookInfo {
    public String book_id;
    public String book_title;
    public String author_name;
    public String cover_url;
    public String c_order;
    public String content_id;
    public String chapter_count;
    public boolean is_selected;
}
