/*
 * Plain record of string fields keyed by book, user and id.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class ShakeBean {
    public String book_id;
    public String user_id;
    public String id;
    public String send_num;
    public String last_send_time;
}
