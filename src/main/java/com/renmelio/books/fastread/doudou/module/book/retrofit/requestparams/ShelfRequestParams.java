/*
 * Paged shelf request; get_intro_info controls whether book introductions are included.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class ShelfRequestParams extends PageRequestParams {

    // "1" 时带上书籍简介
    public String get_intro_info;
}
