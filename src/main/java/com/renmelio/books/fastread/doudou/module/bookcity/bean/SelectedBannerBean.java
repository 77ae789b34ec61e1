/*
 * Banner module response wrapping a list of BannerItem entries.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;

import java.util.List;

/**
 * 轮播图
 */
public class SelectedBannerBean {
    public List<BannerItem> list;
}
