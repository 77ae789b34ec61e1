/*
 * Groups three lists of shelf content: books, promotional entries and recently read books.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import java.util.List;

public class ShelfTopData {

    public List<ShelfGoodBook> bianji_haoshu;
    public List<ShelfGoodPresent> haoli_xiangsong;
    public List<RecentBookInfo> zuijin_yuedu;

}
