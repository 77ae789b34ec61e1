/*
 * Extra fields that come with a push notification, all kept as strings: link type, theme, content,
 * book, chapter and order ids, and a url.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 推送通知附带的参数（n_extras.notify）
 */
public class NotifyBean {
    public String notify_id;
    public String notify_link_type;
    public String notify_theme;
    public String notify_content;
    public String notify_book_id;
    public String notify_content_id;
    public String notify_order_id;
    public String notify_url;
}
