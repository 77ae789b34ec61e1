/*
 * Module paging info; only total_page is numeric, the other fields are strings.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

/**
 * 模块分页信息
 */
public class PageSelectedBean {
    public String cur_page;
    public int total_page;
    public String num;
}
