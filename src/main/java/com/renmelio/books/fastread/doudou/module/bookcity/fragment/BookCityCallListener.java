/*
 * Lets a holder read a child page's vertical scroll distance.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

public interface BookCityCallListener {
    int getScrollDistance();
}
