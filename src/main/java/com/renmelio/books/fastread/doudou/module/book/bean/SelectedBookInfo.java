/*
 * Recommendation section of the book detail page: a type code and its books.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * 书籍详情页的推荐栏目：1 猜你喜欢，2 相关书单
 */
public class SelectedBookInfo {
    public int type;
    public List<BookInfo> list;
}
