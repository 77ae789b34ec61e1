/*
 * Shared list-item model for books, filled from server fields with their snake_case names. It also
 * carries topic and booklist fields and local UI state. Counts, ids and flags from the server are
 * kept as strings.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.view.View;

import java.util.List;

/**
 * 通用书籍信息（书架、书城、搜索、专题等列表项）
 */
public class BookInfo {
    /**
     * Marker book_id for the shelf's trailing add item; comparing book_id against it tells that
     * item apart from real books.
     */
    public static final String SHELF_ADD_ID = "+";

    public String id;
    public String book_id;
    public String book_title;
    public String book_intro;
    public String author_name;
    public String cover_url;
    public String writing_process;//连载状态 0-连载中
    public CategoryBean category_id_1;
    public CategoryBean category_id_2;
    public String c_order;//当前阅读章节序号
    public String content_id;//当前阅读章节id
    public String chapter_count;
    public String word_count;
    public String last_chapter_time;
    public String last_chapter_date;
    public String join_bookcase;//1-已加入书架
    public String week_click_num;
    public String week_collect_num;
    public String total_click_num;
    public List<Collector> collect_user;

    //专题、书单
    public String title;
    public String title_big_img;
    public String title_desc;
    public String title_small_img;
    public String small_img_title;
    public String small_img_title_color;
    public String img_url;
    public String category;
    public String jump_url;

    //本地状态
    public boolean is_selected;
    public boolean is_updated;
    /**
     * transient keeps the ad view out of Java serialization and, by default, out of Gson, so it
     * lives only in memory.
     */
    public transient View adview;//广告

    /**
     * 书架最后的“添加书籍”项
     */
    public static BookInfo getShelfAdd() {
        // Only book_id is set; every other field stays null or false.
        BookInfo bookInfo = new BookInfo();
        bookInfo.book_id = SHELF_ADD_ID;
        return bookInfo;
    }

    public static class CategoryBean {
        public String id;
        public String name;
    }

    public static class Collector {
        public String nickname;
        public int sex;
        public String headimgurl;
    }
}
