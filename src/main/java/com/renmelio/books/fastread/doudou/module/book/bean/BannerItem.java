/*
 * Banner or event entry with an image URL and a jump URL.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 轮播图/活动条目
 */
public class BannerItem {
    public String img_url;
    public String jump_url;
}
