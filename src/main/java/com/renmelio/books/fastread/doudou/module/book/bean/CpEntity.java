/*
 * Plain data holder: three public string fields, with no logic.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

/**
 * 版权信息
 */
public class CpEntity {
    public String origin_company;
    public String shelves_time;
    public String target_company;
}
