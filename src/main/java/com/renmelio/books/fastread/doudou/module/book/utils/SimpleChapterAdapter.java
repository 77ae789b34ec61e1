/*
 * Flattens a ChapterBean into a SimpleChapterBean, taking the chapter count, a fallback title and
 * the neighbouring chapters' ids and orders from its nested objects.
 */
package com.renmelio.books.fastread.doudou.module.book.utils;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;

/**
 * 完整章节 -> 简单章节信息
 */
public class SimpleChapterAdapter {

    public static SimpleChapterBean changeToSimpleChapter(ChapterBean chapterBean) {
        SimpleChapterBean bean = new SimpleChapterBean();
        // Null input yields an empty bean rather than null, so callers need no null check.
        if (chapterBean == null) {
            return bean;
        }
        bean.content_id = chapterBean.content_id;
        bean.order = chapterBean.order;
        bean.title = chapterBean.title;
        bean.book_title = chapterBean.book_title;
        bean.price = chapterBean.price;
        if (chapterBean.book_info != null) {
            bean.chapter_count = chapterBean.book_info.chapter_count;
            // Only a null title falls back to book_info's title; an empty string is kept as it is.
            if (bean.book_title == null) {
                bean.book_title = chapterBean.book_info.book_title;
            }
        }
        // A missing neighbour leaves its next_ or last_ fields null.
        if (chapterBean.next_chapter != null) {
            bean.next_content_id = chapterBean.next_chapter.content_id;
            bean.next_order = chapterBean.next_chapter.order;
        }
        if (chapterBean.last_chapter != null) {
            bean.last_content_id = chapterBean.last_chapter.content_id;
            bean.last_order = chapterBean.last_chapter.order;
        }
        return bean;
    }
}
