/*
 * Download progress for one book, carrying its id, title and whether a chapter group just
 * finished; all three are set in the constructor.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 下载进度：一组章节下载完成时 isGroupFinish 为 true
 */
public class DownloadProgressEvent {
    public String bookId;
    public String bookTitle;
    public boolean isGroupFinish;

    public DownloadProgressEvent(String bookId, String bookTitle, boolean isGroupFinish) {
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.isGroupFinish = isGroupFinish;
    }
}
