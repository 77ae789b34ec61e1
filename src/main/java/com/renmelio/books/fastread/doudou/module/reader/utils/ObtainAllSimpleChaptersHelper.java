/*
 * Keeps a per-book, in-memory cache of chapter lists for the whole process, fetched through
 * BookListPresenter. getAllSimpleChapters serves the cache when it is non-empty and
 * MMKVDefaultManager reports no update is needed. Otherwise it calls fetch, as both forced
 * variants always do. fetch caches only non-empty results, records the update time, and can also
 * save each chapter through SettingManager.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍的全部章节（简单信息），内存里按书保存，4小时内不重复请求
 */
public class ObtainAllSimpleChaptersHelper {

    private static final Map<String, List<SimpleChapterBean>> sChapters = new HashMap<>();

    /**
     * 强制刷新章节列表
     */
    public static void getAllSimpleChaptersByForce(String bookId) {
        // Passes a null callback, so the result only updates the cache.
        getAllSimpleChaptersByForce(bookId, false);
    }

    /**
     * 强制刷新章节列表，saveEachChapter 为 true 时把还没有保存的章节信息逐章存下（下载用）
     */
    public static void getAllSimpleChaptersByForce(String bookId, boolean saveEachChapter) {
        fetch(bookId, saveEachChapter, null);
    }

    /**
     * 有缓存且没过期时直接返回，否则请求
     */
    public static void getAllSimpleChapters(String bookId, INetCommCallback<List<SimpleChapterBean>> callback) {
        List<SimpleChapterBean> chapters = sChapters.get(bookId);
        // An empty cached list counts as a miss and triggers a request.
        if (chapters != null && !chapters.isEmpty() && !MMKVDefaultManager.getInstance().isNeedUpdateChapterList(bookId)) {
            if (callback != null) {
                callback.onResponse(chapters);
            }
            return;
        }
        fetch(bookId, false, callback);
    }

    public static List<SimpleChapterBean> getAllSimpleChaptersFromCache(String bookId) {
        return sChapters.get(bookId);
    }

    private static void fetch(final String bookId, final boolean saveEachChapter, final INetCommCallback<List<SimpleChapterBean>> callback) {
        final BookListPresenter presenter = new BookListPresenter(null);
        presenter.getAllSimpleChapters(bookId, new INetCommCallback<List<SimpleChapterBean>>() {
            @Override
            public void onResponse(List<SimpleChapterBean> chapters) {
                // A null or empty response leaves both the cache and the timestamp unchanged, but
                // it is still handed to the callback.
                if (chapters != null && !chapters.isEmpty()) {
                    sChapters.put(bookId, chapters);
                    MMKVDefaultManager.getInstance().setUpdateChapterListTime(bookId);
                    if (saveEachChapter) {
                        saveChapters(bookId, chapters);
                    }
                }
                if (callback != null) {
                    callback.onResponse(chapters);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    private static void saveChapters(String bookId, List<SimpleChapterBean> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            SimpleChapterBean chapter = chapters.get(i);
            int order = i + 1;
            // The chapter's own order is used only when it is all digits; otherwise its 1-based
            // position is used. For example, the third item with order "12" is saved as 12, while
            // with order "12a" or null it is saved as 3.
            if (chapter.order != null && chapter.order.matches("[0-9]+")) {
                order = Integer.parseInt(chapter.order);
            }
            // An entry already saved for that order is never overwritten.
            if (SettingManager.getInstance().getSimpleChapterInfo(bookId, order) == null) {
                SettingManager.getInstance().saveSimpleChapterInfo(bookId, order, chapter);
            }
        }
    }
}
