/*
 * Search paging parameters with a title filter, category info flag, and site reset.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class SearchRequestParams extends PageRequestParams {

    /**
     * Defaults to "1" for every search unless the caller changes it.
     */
    public String get_category_info = "1";

    public String book_title;

    // 用来表示站点
    { site = ""; }
}
