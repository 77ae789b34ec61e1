/*
 * Clears downloaded chapter text for one book or for all books, and requeues chapters whose
 * download failed. The clear methods build paths under CacheManager's text data directory and pass
 * each path to deleteDownLoadFile, which deletes the download.txt files in a ThreadPoolUtil task,
 * so deletion finishes after the caller returns. Each clear posts DeleteDownLoadEvent at once and
 * again from every background task, so listeners may see several events per call. againDownload
 * reads failed groups and chapters from MMKVUserManager, sends them to DownloadBookService and
 * then wipes those failure records.
 */
package com.renmelio.download.fastread.doudou.module.download.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.ThreadPoolUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownLoadHelper {

    //清除单本书的下载记录
    public static synchronized void clearDownLoadBook(String book_id) {
        try {
            String filePath = CacheManager.getInstance().getPathDataTxt() + book_id;
            // The stored chapter count is zeroed synchronously, while the files themselves are
            // deleted later on a worker thread.
            MMKVUserManager.getInstance().saveBookDownloadChapterCount(book_id, 0);
            DownLoadHelper.deleteDownLoadFile(filePath);
            EventBus.getDefault().post(new DeleteDownLoadEvent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清除所有下载记录
    public static synchronized void clearAllDownLoadBook() {
        try {
            String filePath = CacheManager.getInstance().getPathDataTxt();
            File f = new File(filePath);
            if (f.isDirectory()) {
                File[] fs = f.listFiles();
                // listFiles returns null when the directory can't be listed, and the loop is then
                // skipped; each entry gets its own background delete task.
                if (fs != null) {
                    for (File fi : fs) {
                        deleteDownLoadFile(fi.getPath());
                    }
                }
            }
            EventBus.getDefault().post(new DeleteDownLoadEvent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重新下载
    public static int againDownload(Context context,String book_id) {
        int reDownloadCount = 0;
        DownloadBookService.reSetCurrentProgress(book_id);
        //补充任务
        List<DownLoadChapterBean> groupData = (List<DownLoadChapterBean>) JsonUtils.json2Bean(MMKVUserManager.getInstance().getDownLoadFailGroupId(book_id), new TypeToken<List<DownLoadChapterBean>>() {
        }.getType());
        // A stored group is skipped if it is null, has an empty id or has no saved failed
        // chapters; otherwise its failed chapters replace its chapter list and count toward the
        // result, so two groups holding 3 and 5 failed chapters return 8.
        for (DownLoadChapterBean downLoadChapterBean : groupData){
            if(downLoadChapterBean==null || TextUtils.isEmpty(downLoadChapterBean.id)){
                continue;
            }
            List<DownLoadChapterBean> childList= (List<DownLoadChapterBean>) JsonUtils.json2Bean(MMKVUserManager.getInstance().getDownLoadFailChapter(book_id, downLoadChapterBean.id), new TypeToken<List<DownLoadChapterBean>>(){}.getType());
            if(Utils.isEmptyList(childList)){
                continue;
            }
            downLoadChapterBean.chapters = childList;
            downLoadChapterBean.book_id = book_id;
            reDownloadCount += downLoadChapterBean.chapters.size();
            DownloadBookService.checkServiceAndPostEvent(context, downLoadChapterBean);
            //清除任务
            MMKVUserManager.getInstance().reSetDownLoadFailChapter(book_id, downLoadChapterBean.id);
        }
        //清除groupList
        MMKVUserManager.getInstance().reSetDownLoadFailGroupId(book_id);
        return reDownloadCount;
    }

    private static void deleteDownLoadFile(String path) {
        ThreadPoolUtil.getInstance().addTask(() -> {
            try {
                File f = new File(path);
                // Only files directly inside the folder whose path ends in download.txt are
                // removed; subfolders and other files stay, and a path that is not a directory
                // deletes nothing but still posts the event.
                if (f.isDirectory()) {
                    File[] fs = f.listFiles();
                    if (fs != null && fs.length > 0) {
                        for (File fi : fs) {
                            if (fi.getPath().endsWith("download.txt")) {
                                fi.delete();
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new DeleteDownLoadEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
