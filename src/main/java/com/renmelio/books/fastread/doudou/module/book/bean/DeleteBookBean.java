/*
 * Result of removing books from the shelf: the affected book ids.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import java.util.List;

/**
 * 移出书架的结果
 */
public class DeleteBookBean {
    public List<String> book_ids;
}
