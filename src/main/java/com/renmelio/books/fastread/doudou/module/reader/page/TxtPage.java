/*
 * Holds one laid-out page of a chapter and reuses instances through a static pool of at most 30
 * pages, guarded by locking on the pool list.
 */
package com.renmelio.books.fastread.doudou.module.reader.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：
 */

public class TxtPage {

    public int position;
    public String title; //标题
    public int titleLines; //标题行数
    public List<String> lines = new ArrayList<>();//正文内容
    public boolean isHeadPage;//一直停留首页的时候为true，
    public String bookTitle;//书籍名字
    public int chapterIndex;//章节位置


    private static final List<TxtPage> sPool = new ArrayList<TxtPage>();

    private static final int POOL_SIZE = 30;

    public static TxtPage obtain() {
        synchronized (sPool) {
            // Hands out the most recently released page. Its position, title and chapter fields
            // still hold their last values, because reset clears only the lines and the head flag.
            if (sPool.size() > 0) {
                return sPool.remove(sPool.size() - 1);
            }
        }

        return new TxtPage();
    }

    public static void release(TxtPage instance) {
        synchronized (sPool) {
            // This identity scan keeps a page from entering the pool twice. Once 30 pages are
            // pooled, released pages are not kept.
            for (TxtPage txtPage : sPool) {
                if (instance == txtPage) {
                    return;
                }
            }

            if (sPool.size() < POOL_SIZE) {
                instance.reset();
                sPool.add(instance);
            }
        }
    }

    public void recycle() {
        release(this);
    }

    public void reset() {
        isHeadPage = false;
        lines.clear();
    }

    public static boolean isHeadpage(TxtPage txtPage) {
        return txtPage != null && txtPage.isHeadPage;
    }

}
