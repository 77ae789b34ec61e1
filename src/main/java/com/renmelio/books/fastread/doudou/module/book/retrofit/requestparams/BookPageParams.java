/*
 * Paged request for one book, used to load its chapter list.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;

public class BookPageParams extends PageRequestParams {

    public String book_id;
}
