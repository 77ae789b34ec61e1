/*
 * Request for one chapter's content, identified by book_id and content_id, with an is_cache flag.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;

public class ChapterRequestParams extends BaseRequestParams {

    public String book_id;

    public String content_id;

    // 1 表示预加载缓存
    public int is_cache;
}
