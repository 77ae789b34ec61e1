/*
 * Paged request for a book list's detail, identified by id.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

/**
 * 书单详情的查询参数
 */
public class BookSetRequestParams extends PageRequestParams {
    public String id;
}
