/*
 * Shelf book list paired with a flag telling whether it came from the network.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * 书架书籍列表，标明来自缓存还是网络
 */
public class WrapBookInfos {
    public boolean isFromNet;
    public List<BookInfo> bookInfos;
}
