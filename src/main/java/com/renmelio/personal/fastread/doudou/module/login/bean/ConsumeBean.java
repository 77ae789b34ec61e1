/*
 * Public-field record for one consumption entry. ConsumeAdapter reads chapter_title, coin,
 * book_title and consume_time from it for each row.
 */
package com.renmelio.personal.fastread.doudou.module.login.bean;

public class ConsumeBean {
    public String flag;
    public String chapter_title;
    public String user_id;
    public String user_name;
    public String consume_type_info;
    public String book_id;
    public String content_id;
    public String coin;
    public String consume_time;
    public String consume_type;
    public String book_title;
}
