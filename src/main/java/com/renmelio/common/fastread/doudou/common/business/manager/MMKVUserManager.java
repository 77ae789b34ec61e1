/*
 * Keeps one MMKV store per signed-in user, opened under "config_" plus the user id, and reads and
 * writes that user's login fields and download-failure records in it. The instance is a lazily
 * built singleton, and reSetMMKV swaps in a new one, so later getInstance calls open the store for
 * whatever user id UserUtils returns at that point. Download failures are kept as hand-built JSON
 * array strings: one list of failed groups per book, and one list of failed chapters per book and
 * group. Deleting the last failed chapter of a group also drops that group from the book's list.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.tencent.mmkv.MMKV;

public class MMKVUserManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static MMKVUserManager sManager;
    private String KEY_USER_MMKV = "config_";
    private MMKV mMMKV;

    private MMKVUserManager() {
        // The store id is fixed here, so a change of user id takes effect only after reSetMMKV
        // builds a new instance.
        mMMKV = MMKV.mmkvWithID(KEY_USER_MMKV + UserUtils.getUserId());
    }

    public static MMKVUserManager getInstance() {
        if (sManager == null) {
            synchronized (MMKVUserManager.class) {
                if (sManager == null) {
                    sManager = new MMKVUserManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Builds a new instance unconditionally, under the same lock getInstance uses; any caller
     * still holding the old reference keeps using the previous store.
     */
    public static void reSetMMKV(){
        synchronized (MMKVUserManager.class) {
            sManager = new MMKVUserManager();
        }
    }

    public MMKV getMMKV() {
        return mMMKV;
    }

    public void setLoginState(int state){
        mMMKV.putInt("login_state",state);
    }

    public int getLoginState(){
        return mMMKV.getInt("login_state",0);
    }

    public boolean isUserLogin(){
        // Only state 200 counts as logged in, and the default 0 for an unset value reads as logged
        // out.
        return getLoginState() == 200;
    }

    public void setLoginToken(String token){
        mMMKV.putString("login_token",token);
    }
    public String getLoginToken(){
        return mMMKV.getString("login_token","");
    }


    public void setLoginSex(String sex){
        mMMKV.putString("login_sex",sex);
    }
    public String getLoginSex(){
        return mMMKV.getString("login_sex","1");
    }

    public void setLoginBeans(String beans){
        mMMKV.putString("login_beans",beans);
    }
    public String getLoginBeans(){
        return mMMKV.getString("login_beans","0");
    }


    public void saveDownLoadFailBecause(String bookId,String because){
        mMMKV.putString("download_fail_because_"+bookId,because);
    }
    public String getDownLoadFailBecause(String bookId){
        // Falls back to a fixed message when no reason was saved for this book.
        return mMMKV.getString("download_fail_because_"+bookId,"网络中断，下载失败");
    }

    /**
     * Appends one {id, book_title} object unless the exact same text is already present. With the
     * default "[]", cutting the closing bracket leaves "[", which is shorter than 4, so no comma
     * is added and the result is "[" + item + "]". With "[A]" the cut gives "[A", so a comma goes
     * before the new item to give "[A,B]". Matching is by exact text, so the same group with a
     * different title is stored again.
     */
    public void saveDownLoadFailGroupId(String bookId,String groupId,String book_title){
        String groupIdStr = getDownLoadFailGroupId(bookId);
        String failInfo = "{\"id\": \""+ groupId+"\",\"book_title\": \""+book_title+"\"}";
        if (!groupIdStr.contains(failInfo)) {
            String tmp = groupIdStr.substring(0, groupIdStr.length() - 1);
            tmp += tmp.length() < 4 ? "" : ",";
            mMMKV.putString("download_fail_group_" + bookId,tmp+failInfo + "]");
        }
    }

    public void downLoadSuccDeleteGroupId(String bookId,String groupId,String book_title){
        String groupIdStr = getDownLoadFailGroupId(bookId);

        String failInfo = "{\"id\": \""+ groupId+"\",\"book_title\": \""+book_title+"\"}";
        if (groupIdStr.contains(failInfo)){
            // Three cases keep the array well-formed. A lone entry "[A]" is only 2 characters
            // longer than A, under the limit of 4, so it becomes "[]". An entry followed by a
            // comma, as when removing A from "[A,B]", drops "A," to give "[B]". Otherwise the
            // entry is the last one, so removing B from "[A,B]" drops ",B" to give "[A]".
            if (groupIdStr.length() < 4 + failInfo.length()){
                groupIdStr = groupIdStr.replace(failInfo,"");
            }else if (groupIdStr.contains(failInfo+",") || groupIdStr.startsWith("["+failInfo)){
                groupIdStr = groupIdStr.replace(failInfo+",","");
            }else {
                // last entry of the list
                groupIdStr = groupIdStr.replace(","+failInfo,"");
            }
            Log.d("downLoad  ",groupIdStr);
            mMMKV.putString("download_fail_group_"+bookId,groupIdStr);

        }
    }

    /**
     * Removes one chapter record from the group's list using the same three cases as
     * downLoadSuccDeleteGroupId.
     */
    public void downLoadSuccDeleteChapter(String bookId, String groupId,String book_title,String content_id, int order){
        String failInfo = getDownLoadFailChapter(bookId,groupId);
        String failItem = "{\"book_id\": \""+bookId+"\",\"content_id\": \""+content_id+"\",\"order\": "+order+"}";
        if (failInfo.contains(failItem)){
            if (failInfo.length() < failItem.length() + 4){
                failInfo = failInfo.replace(failItem,"");
                // Only the lone-entry case also removes the group from the book's group list,
                // since the chapter list is then empty.
                downLoadSuccDeleteGroupId(bookId,groupId,book_title);
            }else if (failInfo.contains(failItem+",") || failInfo.startsWith("["+failItem)){
                failInfo = failInfo.replace(failItem+",","");
            }else {
                // last entry of the list
                failInfo = failInfo.replace(","+failItem,"");
            }
            Log.d("downLoad  ",failInfo);
            mMMKV.putString("download_fail_" + bookId + "_" + groupId,failInfo);

        }
    }

    public void reSetDownLoadFailGroupId(String bookId){
        // Overwrites the list with an empty array; that is the same value a never-written key
        // reads as.
        mMMKV.putString("download_fail_group_"+bookId,"[]");
    }
    public String getDownLoadFailGroupId(String bookId){
        return mMMKV.getString("download_fail_group_"+bookId,"[]");
    }

    /**
     * Appends a chapter record the same way saveDownLoadFailGroupId appends a group, skipping
     * exact duplicates. The order is written unquoted as a JSON number, e.g. {"book_id":
     * "b1","content_id": "c9","order": 3}.
     */
    public void saveDownLoadFailChapter(String bookId, String groupId,String content_id, int order){
        String failInfo = getDownLoadFailChapter(bookId,groupId);
        String failItem = "{\"book_id\": \""+bookId+"\",\"content_id\": \""+content_id+"\",\"order\": "+order+"}";
        if (!failInfo.contains(failItem)) {
            String tmp = failInfo.substring(0, failInfo.length() - 1);
            tmp += tmp.length() < 4 ? "" : ",";
            mMMKV.putString("download_fail_" + bookId + "_" + groupId, tmp + failItem + "]");
        }
    }

    public void reSetDownLoadFailChapter(String bookId, String groupId){
        mMMKV.putString("download_fail_" + bookId + "_" + groupId,"[]");
    }

    public String getDownLoadFailChapter(String bookId, String groupId){
        return mMMKV.getString("download_fail_" + bookId + "_" + groupId,"[]");
    }

    /**
     * A plain substring test on the same text saveDownLoadFailChapter writes, so the ids and the
     * order must match exactly.
     */
    public boolean checkChapterIsFail(String bookId, String groupId,String content_id,int order){
        String failInfo = getDownLoadFailChapter(bookId,groupId);
        String failItem = "{\"book_id\": \""+bookId+"\",\"content_id\": \""+content_id+"\",\"order\": "+order+"}";
        if (failInfo.contains(failItem)){
            return true;
        }
        return false;
    }

    /**
     * A plain per-book counter that reads as 0 when nothing was saved.
     */
    public void saveBookDownloadChapterCount(String bookId,int count){
        mMMKV.putInt("download_chapter_count_"+bookId,count);
    }

    public int getBookDownloadChapterCount(String bookId){
        return mMMKV.getInt("download_chapter_count_"+bookId,0);
    }

}
