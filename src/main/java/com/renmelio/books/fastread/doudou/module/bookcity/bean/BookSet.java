/*
 * Plain data holder for one titled book collection, with display images, sort and edit fields, and
 * its books as BookInfo objects in book_ids.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

public class BookSet {
    public String id;
    public String title;
    public String title_desc;
    public String title_big_img;
    public String title_small_img;
    public String sort;
    public String app_id;
    public String edit_time;
    public String is_delete;
    public String type_name;
    public List<BookInfo> book_ids;
}
