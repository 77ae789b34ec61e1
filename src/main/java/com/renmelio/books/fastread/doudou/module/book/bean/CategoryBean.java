/*
 * Second-level category with id, short name, image and site.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 二级分类
 */
public class CategoryBean {
    public String category_id;
    public String short_name;
    public String category_img;
    public String site;
}
