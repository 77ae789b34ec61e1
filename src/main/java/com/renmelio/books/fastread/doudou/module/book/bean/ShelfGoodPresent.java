/*
 * Plain holder for one promotional entry with image, title, jump link and sort order, all as
 * strings.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class ShelfGoodPresent {

    public String app_id;
    public String sort;
    public String edit_time;
    public String is_delete;
    public String id;
    public String jump_url;
    public String img_url;
    public String type_name;
    public String title;

}
