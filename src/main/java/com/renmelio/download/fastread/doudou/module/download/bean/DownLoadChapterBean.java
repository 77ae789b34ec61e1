/*
 * Holds one downloadable chapter entry, or a group of chapters through its nested list, with price
 * fields and download-state flags.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

import java.util.List;

public class DownLoadChapterBean {

    /**
     * Chapter state codes 0 to 3; SimpleBookInfo uses different numbers for its similarly named
     * book states.
     */
    public static final int STATE_WAITING_DOWNLOAD = 0;
    public static final int STATE_IS_DOWNLOAD = 1;
    public static final int STATE_HAS_DOWNLOAD_ALL = 2;
    public static final int STATE_HAS_DOWNLOAD_FAIL = 3;

    public int order;
    public String title;
    public String id;
    public int beans;
    public int group_beans;
    public boolean isStart;
    public boolean isFinish;
    public boolean is_download;
    public boolean is_show;
    public String book_id;
    public String book_title;
    public String content_id;
    /**
     * Child chapters when this entry is a group; the same type nests recursively.
     */
    public List<DownLoadChapterBean> chapters;
    public boolean is_canceldownload = true; //true 可取消下载
    public boolean isCancel; // 是否在取消下载中
}
