/*
 * Bookmark record: chapter, position, text size, title, description and start position.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 书签
 */
public class BookMark {
    public int chapter;
    public int position;
    public int textSize;
    public String title;
    public String desc;
    public int startPos;
}
