/*
 * Holds one category section: its type, name and subtitle, its CategoryBean list and its paging
 * info.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;

import java.util.List;

public class SelectedCategoryBean {
    public String type;
    public String name;
    public String sub_name;
    public List<CategoryBean> list;
    public PageSelectedBean page_info; // 分页信息
}
