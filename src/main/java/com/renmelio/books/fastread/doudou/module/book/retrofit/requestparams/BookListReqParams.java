/*
 * Paged ranking-list request that adds order_type to the inherited paging and site fields.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class BookListReqParams extends PageRequestParams {

    // 排行榜类型：click 人气，collect 收藏，wanben 完本；站点用父类的 site
    public String order_type;
}
