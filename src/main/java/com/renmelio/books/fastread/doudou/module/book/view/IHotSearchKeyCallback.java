/*
 * Receives a hot search keyword, annotated never to be null.
 */
package com.renmelio.books.fastread.doudou.module.book.view;

import android.support.annotation.NonNull;

/**
 * 热门搜索词回调
 */
public interface IHotSearchKeyCallback {

    void onHotSearchKey(@NonNull String key);
}
