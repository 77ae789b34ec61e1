/*
 * Book, chapter, order and title passed in to open the reader, all as strings.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 打开阅读器的参数
 */
public class ReaderInputParams {
    public String book_id;
    public String content_id;
    public String order;
    public String book_title;
}
