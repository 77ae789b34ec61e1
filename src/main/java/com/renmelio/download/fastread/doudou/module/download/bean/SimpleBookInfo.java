/*
 * Summary of one book in the download center, with download progress and a state that the fragment
 * fills in.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

public class SimpleBookInfo {

    public String author_name;
    public String cover_url;
    public int chapter_count;
    public String book_title;
    public String book_id = "";
    public int download_count;
    public String download_size;

    /**
     * Set by DownLoadCenterFragment.settingData to one of the codes below; these book codes run 1
     * to 5, unlike DownLoadChapterBean's 0 to 3.
     */
    public int download_state;
    public static final int STATE_HAS_DOWNLOAD_ALL = 1;
    public static final int STATE_IS_DOWNLOAD = 2;
    public static final int STATE_WAITING_DOWNLOAD = 3;
    public static final int STATE_PART_DOWNLOAD = 4;
    public static final int STATE_HAS_DOWNLOAD_FAIL = 5;
}
