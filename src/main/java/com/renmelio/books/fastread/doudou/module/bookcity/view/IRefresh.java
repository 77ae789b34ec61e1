/*
 * Contract for book-city section views: bind data, clear cached state, handle load errors.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.view;

public interface IRefresh<T> {
    void refresh(T item, Object param);
    void reset();
    void onError(int code, String error);
}
