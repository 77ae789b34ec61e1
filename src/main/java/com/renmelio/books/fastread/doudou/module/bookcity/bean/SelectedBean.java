/*
 * One book-city module; TopicListActivity reads its list and page_info.total_page for paging.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;

import java.util.List;

/**
 * 书城的一个模块: 类型、标题、书籍和分页信息
 */
public class SelectedBean {
    public String type;
    public String name;
    public String sub_name;
    public List<BookInfo> list;
    public PageSelectedBean page_info; // 分页信息
}
