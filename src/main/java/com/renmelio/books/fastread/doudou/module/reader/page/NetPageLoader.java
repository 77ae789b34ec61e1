/*
 * Serves chapter text to the page engine from files kept by the shared cache manager, and after
 * each parse step asks the page-change listener to fetch chapters that are not cached yet. Each
 * parse override runs the parent's parse first and returns its result unchanged, then checks the
 * status field: status 1 requests the current chapter, and status 2 on a next step looks ahead.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络页面加载器
 */

public class NetPageLoader extends PageLoader {


    private static final String TAG = "PageFactory";

    public NetPageLoader(PageView pageView, String bookId) {
        super(pageView, bookId);
    }

    @Override
    protected BufferedReader getChapterReader(TxtChapter chapter) throws Exception {
        // Returns null instead of throwing when the cache has no file for this book and index, or
        // the file no longer exists.
        File file = CacheManager.getInstance().getChapterFile(chapter.bookId, chapter.chapterIndex);
        if (file == null || !file.exists()) return null;
        FileReader fr = new FileReader(file);

        return new BufferedReader(fr);
    }

    @Override
    protected boolean hasChapterData(String bookId, int chapterIndex) {
        // True for any non-null File from the cache manager; requestChapters uses this to leave
        // cached chapters out of the download list.
        return CacheManager.getInstance().getChapterFile(bookId, chapterIndex) != null;
    }

    @Override
    public void refreshChapterList() {
    }

    @Override
    boolean parsePrevChapter() {
        boolean isSuccess = super.parsePrevChapter();

        if (mStatus == 2) {
            loadPrevChapter();
        } else if (mStatus == 1) {
            loadCurrentChapter();
        }

        return isSuccess;
    }


    @Override
    boolean parseCurChapter() {
        boolean isSuccess = super.parseCurChapter();

        if (mStatus == 1) {
            loadCurrentChapter();
        }

        return isSuccess;
    }


    @Override
    boolean parseNextChapter() {
        boolean isSuccess = super.parseNextChapter();


        if (mStatus == 2) {
            loadNextChapter();
        } else if (mStatus == 1) {
            loadCurrentChapter();
        }


        return isSuccess;
    }


    private void loadPrevChapter() {
        if (mPageChangeListener != null) {
            int start = mCurChapterPos - 2;
        }
    }

    //判断当前章节是否需要进行加载
    private void loadCurrentChapter() {
        if (mPageChangeListener == null) return;
        // The current position is requested while it is at most mChapterCount, or while the count is
        // still unknown (0).
        if (mChapterCount == 0 || mCurChapterPos <= mChapterCount) {
            mPageChangeListener.requestChapter(mCurChapterPos);
        }


    }

    //判断后面的是否需要进行加载
    private void loadNextChapter() {
        if (mPageChangeListener == null) return;
        // Example with mCurChapterPos 5 and mChapterCount 10: start 6, end 7. At position 9, end
        // is clamped to 10, so only chapter 10 is asked for. At position 10, or while the count is
        // 0, start exceeds the count and nothing is requested.
        int start = mCurChapterPos + 1;
        int end = start + 1;

        if (start > mChapterCount) {
            return;
        }

        if (end > mChapterCount) {
            end = mChapterCount;
        }

        requestChapters(start, end);


    }

    private void requestChapters(int start, int end) {
        // Indexes below 1 are raised to 1.
        if (start <= 0) {
            start = 1;
        }
        if (end > mChapterCount && mChapterCount != 0 && end >= start) {
            end = mChapterCount - 1;
        }

        List<TxtChapter> needDownLoadChapterList = new ArrayList<>();
        // Every non-null chapter fetched here is recycled after the check, whether it is queued or
        // not; only chapters without cached data are queued.
        for (int i = start; i <= end; i++) {
            TxtChapter txtChapter = getTxtChapter(i);
            if (!hasChapterData(mBookId, i) && txtChapter != null) {
                needDownLoadChapterList.add(txtChapter);
            }
            if (txtChapter != null) {
                txtChapter.recycle();
            }

        }
        // The listener gets one batched call, which is skipped when the whole range is already
        // cached.
        if (!needDownLoadChapterList.isEmpty()) {
            mPageChangeListener.requestChapters(needDownLoadChapterList);
        }
    }

    //存储阅读记录
    @Override
    public void saveRecord() {
        super.saveRecord();

    }


}
