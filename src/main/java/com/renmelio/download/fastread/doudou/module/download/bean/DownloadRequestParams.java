/*
 * Request fields for fetching chapter content, with auto_buy defaulting to 1 and is_cache to
 * UN_CACHED.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

/**
 * 下载章节参数
 */

public class DownloadRequestParams  {

    /**
     * Allowed values for is_cache.
     */
    public static final int UN_CACHED = 0;
    public static final int CACHED = 1;
    public int auto_buy = 1;

    public int is_cache = UN_CACHED;
    public String book_id;
    public String content_id;
}
