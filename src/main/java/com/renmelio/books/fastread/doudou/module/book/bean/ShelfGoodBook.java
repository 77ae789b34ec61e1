/*
 * Shelf entry for one book; adView is transient, so Java serialization (and Gson by default) skips
 * the attached View.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import android.view.View;

public class ShelfGoodBook {

    public int position;
    public transient View adView;
    public String book_id;
    public String book_title;
    public String cover_url;
    public String chapter_count;
    public String content_id;
    public int c_order;
}
