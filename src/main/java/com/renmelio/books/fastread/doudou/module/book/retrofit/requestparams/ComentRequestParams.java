/*
 * Holds the body of a comment post; parent_id stays 0 unless set.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams;

public class ComentRequestParams {
    public int parent_id = 0;
    public String book_id;
    public String comment_content;
}
