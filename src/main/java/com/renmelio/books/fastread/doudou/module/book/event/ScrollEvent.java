package com.renmelio.books.fastread.doudou.module.book.event;

/**
 * 书城标签页回到顶部：0 精选，1 男频，2 女频
 */
public class ScrollEvent {
    public int type;
}
