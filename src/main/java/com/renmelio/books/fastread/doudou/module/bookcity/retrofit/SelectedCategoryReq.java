/*
 * Paged request for books in a category, identified by first- and second-level category ids.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

/**
 * 二级分类书籍列表的查询参数; site 继承自 BaseRequestParams
 */
public class SelectedCategoryReq extends PageRequestParams {
    public String category_id_1;
    public String category_id_2;
}
