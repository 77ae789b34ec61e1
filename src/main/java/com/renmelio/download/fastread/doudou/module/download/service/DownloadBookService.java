/*
 * Runs a background service that downloads groups of book chapters one group at a time, driven by
 * EventBus events. Callers start it and post a DownLoadChapterBean through
 * checkServiceAndPostEvent. handleAddToQueue, on the main thread, appends the bean to a static
 * queue and, when idle, passes it to downloadGroup, whose AsyncTask fetches each uncached chapter
 * with downloadOneChapter and records success or failure in MMKV. When a group ends, onPostExecute
 * removes it and posts an empty bean, which handleAddToQueue treats as a signal to start the queue
 * head. Static counters and ids expose progress to other screens, and clearAll together with
 * sCancel stops the chain.
 */
package com.renmelio.download.fastread.doudou.module.download.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.DownloadRequestParams;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DownloadBookService extends Service {
    /**
     * Queue size above which a newly added group waits instead of starting; with 1, a second group
     * added while the first is queued only marks the service busy.
     */
    public static final int MAX_QUEUE_ITEM_NUM = 1;

    /**
     * Created lazily in onStartCommand, so downloads need the service to have been started through
     * an intent first.
     */
    DownloadChapterService mBookService;
    /**
     * A single instance is reused and overwritten for every chapter request.
     */
    private DownloadRequestParams mRequestParams = new DownloadRequestParams();
    private RetrofitHelper mHelper = RetrofitHelper.getInstance();

    /**
     * Groups waiting or in progress; the head is the one the empty-bean signal starts next.
     */
    private static List<DownLoadChapterBean> sDownLoadQueue = new ArrayList<>();

    /**
     * Per book, the number of chapters actually requested so far; synchronized because the
     * AsyncTask worker thread increments it.
     */
    private static Map<String, Integer> sDownloadSumCount = Collections.synchronizedMap(new HashMap<>());

    /**
     * Per book, the total chapters enqueued across all its groups, e.g. groups of 20 and 10
     * chapters give 30.
     */
    private static Map<String, Integer> sCurrentDownloadCount = new HashMap<>();


    /**
     * True once the queue holds more than MAX_QUEUE_ITEM_NUM groups, so new groups wait; cleared
     * only when the queue is found empty.
     */
    private boolean isBusy;
    /**
     * Set while a group's AsyncTask runs, so a newly added group does not start a second task.
     */
    private boolean mTaskRunning;
    /**
     * Once set by clearAll, the running loop returns early and handleAddToQueue ignores events;
     * reset by checkServiceAndPostEvent or at the end of onPostExecute.
     */
    public static boolean sCancel;
    /**
     * Mirrors whether onCreate has run and onDestroy has not, which tells checkServiceAndPostEvent
     * if the EventBus subscriber is registered.
     */
    public static boolean sStartService;

    /**
     * Set by the worker when a group starts and reset to empty in onPostExecute.
     */
    static String sCurrentGroupId = "";//当前正在下载的id
    static String sCurrentBookId = "";

    /**
     * Empty DownLoadChapterBean instances posted here act as the "start the next group" signal.
     */
    public static void post(Object o) {
        EventBus.getDefault().post(o);

    }

    /**
     * Any exception from startService is swallowed, so a failed start only shows as sStartService
     * staying false.
     */
    public static void actionStart(Context context) {
        Intent i = new Intent(context, DownloadBookService.class);
        try {
            context.startService(i);
        } catch (Exception e) {

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mBookService == null) {
            mBookService = mHelper.createService(DownloadChapterService.class);
        }
        // Asks the system to restart the service with the last intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    public static boolean isExistQueue(String id) {
        for (DownLoadChapterBean item : sDownLoadQueue) {
            if (TextUtils.equals(item.id, id)) {
                return true;
            }
        }
        return false;
    }

    public static String getCurrentGroupId() {
        return sCurrentGroupId;
    }

    public static String getCurrentBookId() {
        return sCurrentBookId;
    }

    /**
     * Counts only groups that still have chapters, so a finished book with an emptied group does
     * not look active.
     */
    public static boolean isBookIdDownload(String bookId) {
        for (DownLoadChapterBean item : sDownLoadQueue) {
            if (!Utils.isEmptyList(item.chapters) && TextUtils.equals(item.book_id, bookId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {chapters requested, chapters enqueued} for the book.
     */
    public static int[] getCurrentProgress(String bookId) {
        return new int[]{sDownloadSumCount.get(bookId), sCurrentDownloadCount.get(bookId)};
    }

    /**
     * Puts both counters back to zero, used when a book is first queued and when its last group
     * finishes.
     */
    public static void reSetCurrentProgress(String bookId) {
        sDownloadSumCount.put(bookId, 0);
        sCurrentDownloadCount.put(bookId, 0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAddToQueue(DownLoadChapterBean event) {
        if (sCancel) {
            return;
        }
        // Only an empty queue clears the busy flag.
        if (sDownLoadQueue.size() < MAX_QUEUE_ITEM_NUM) {
            isBusy = false;
        }
        // A bean with neither book_id nor id is the advance signal; it starts the queue head even
        // when the service is busy.
        if (TextUtils.isEmpty(event.book_id) && TextUtils.isEmpty(event.id)) {
            if (sDownLoadQueue.size() > 0) {
                downloadGroup(sDownLoadQueue.get(0));
            }
            return;
        }

        // A group whose id is already queued is dropped silently.
        for (DownLoadChapterBean item : sDownLoadQueue) {
            if (TextUtils.equals(item.id, event.id)) {
                return;
            }
        }
        sDownLoadQueue.add(event);

        // First group of a book starts both counters at zero before adding its chapter count.
        if (!sCurrentDownloadCount.containsKey(event.book_id)) reSetCurrentProgress(event.book_id);
        sCurrentDownloadCount.put(event.book_id, sCurrentDownloadCount.get(event.book_id) + event.chapters.size());


        if (sDownLoadQueue.size() > MAX_QUEUE_ITEM_NUM) {
            isBusy = true;
        }
        // Before the first download, asks the book module to load the book's chapter list, if that
        // module is present.
        if (!isBusy && !mTaskRunning) {
            if (ARouter.getInstance().navigation(BookBussinessService.class) != null) {
                ARouter.getInstance().navigation(BookBussinessService.class).getAllSimpleChapters(event.book_id);
            }

            downloadGroup(event);

        }

    }

    @SuppressLint("StaticFieldLeak")
    public void downloadGroup(DownLoadChapterBean item) {
        // A group without chapters is removed at once and the advance signal is posted so the next
        // group still runs.
        if (Utils.isEmptyList(item.chapters)) {
            sDownLoadQueue.remove(item);
            post(new DownLoadChapterBean());
            return;
        }
        mTaskRunning = true;
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int failCount = 0;
                try {
                    // Brief pause before publishing the current ids and starting requests.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sCurrentGroupId = item.id;
                sCurrentBookId = item.book_id;

                final boolean connected = NetUtils.isNetworkAvailable(Xutils.getContext());

                // Offline groups still walk their chapters, but each uncached one is recorded as
                // failed without a request.
                if (!connected) {
                    item.isCancel = true;
                }
                for (DownLoadChapterBean chapter : item.chapters) {

                    // Returning here still runs onPostExecute, which clears the queue because
                    // sCancel is set.
                    if (sCancel) {
                        return failCount;
                    }

                    if (chapter == null) {
                        break;
                    }

                    // clearAll sets isFinish, so a running group stops at its next chapter.
                    if (item.isFinish) {
                        break;
                    }

                    // Chapters already on disk are skipped and are not counted in
                    // sDownloadSumCount.
                    if (CacheManager.getInstance().getDownloadChapterFile(chapter.book_id, chapter.order) != null) {

                        post(new DownloadProgressEvent(item.book_id, item.book_title, false));

                        continue;
                    }


                    if (item.isCancel) {
                        saveDownloadFail(item, chapter);
                    } else {

                        final boolean success = downloadOneChapter(item, chapter);

                        // Counts every requested chapter, whether it succeeded or failed.
                        synchronized (sDownloadSumCount) {
                            sDownloadSumCount.put(item.book_id, sDownloadSumCount.get(item.book_id) + 1);
                        }


                        if (!success) {
                            failCount++;
                            saveDownloadFail(item, chapter);

                        } else {
                            downLoadSuccDeleteInfo(item, chapter);
                        }

                    }

                    Log.d("download", "downloading :" + chapter.order);

                    // Sent after each attempted chapter so the UI can refresh progress.
                    post(new DownloadProgressEvent(chapter.book_id, item.book_title, false));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return failCount;
            }

            @Override
            protected void onPostExecute(Integer failCount) {
                super.onPostExecute(failCount);
                // Runs on the main thread, so queue and flags change here without racing
                // handleAddToQueue.
                mTaskRunning = false;

                item.isFinish = true;

                sCurrentBookId = "";
                sCurrentGroupId = "";
                sDownLoadQueue.remove(item);


                // The stored chapter count for the book is recomputed from the cache, not from
                // failCount.
                int num = CacheManager.getInstance().getBookDownloadNum(item.book_id);

                MMKVUserManager.getInstance().saveBookDownloadChapterCount(item.book_id, num);


                post(new DownloadProgressEvent(item.book_id, item.book_title, true));


                // After a cancel no advance signal is posted, so the chain of groups ends here.
                if (sCancel) {
                    sDownLoadQueue.clear();
                } else {
                    // The book's progress and the final toast are handled only when no other group
                    // of the same book still has chapters queued.
                    if (!isBookIdDownload(item.book_id)) {
                        reSetCurrentProgress(item.book_id);

                        // A saved failed group id string shorter than 4 characters is treated as
                        // no failure and gives a success toast naming the book; otherwise the
                        // stored reason is shown, with a suffix added unless it begins with the
                        // fixed prefix checked below.
                        if (MMKVUserManager.getInstance().getDownLoadFailGroupId(item.book_id).length() < 4) {
                            ToastUtil.showStaticMessage("《" + item.book_title + "》下载成功");
                        } else {
                            String reason = MMKVUserManager.getInstance().getDownLoadFailBecause(item.book_id);
                            ToastUtil.showStaticMessage(reason + (reason.startsWith("网络中断") ? "" : "，请重新下载"));
                        }

                    }


                    // Advance signal: handleAddToQueue starts the next queued group, if any.
                    post(new DownLoadChapterBean());
                }

                sCancel = false;

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Records both the failed group and the specific chapter for the book in MMKV.
     */
    public void saveDownloadFail(DownLoadChapterBean item, DownLoadChapterBean chapter) {
        MMKVUserManager.getInstance().saveDownLoadFailGroupId(item.book_id, item.id, item.book_title);
        MMKVUserManager.getInstance().saveDownLoadFailChapter(item.book_id, item.id, chapter.content_id, chapter.order);
    }

    /**
     * Removes this chapter's failure record after a successful download.
     */
    public void downLoadSuccDeleteInfo(DownLoadChapterBean item, DownLoadChapterBean chapter) {
        MMKVUserManager.getInstance().downLoadSuccDeleteChapter(item.book_id, item.id, item.book_title, chapter.content_id, chapter.order);
    }

    /**
     * Returns true only when the server replies with status code 0 and the book module saves the
     * chapter data; any other code, a missing module, or an exception from the network, body or
     * JSON parsing gives false.
     */
    public boolean downloadOneChapter(DownLoadChapterBean item, DownLoadChapterBean chapter) {
        mRequestParams.content_id = chapter.content_id;
        mRequestParams.book_id = chapter.book_id;
        mRequestParams.is_cache = 1;
        try {
            final retrofit2.Response<ResponseBody> response = mBookService.downChapterContent(mRequestParams).execute();
            if (response != null) {
                final String rs = response.body().string();
                JSONObject object = new JSONObject(rs);
                final JSONObject result = object.getJSONObject("result");
                final JSONObject status = result.getJSONObject("status");
                final int code = status.getInt("code");
                final String msg = status.getString("msg");
                if (code == 0) {
                    JSONObject data = result.getJSONObject("data");

                    if (ARouter.getInstance().navigation(BookBussinessService.class) != null) {
                        return ARouter.getInstance().navigation(BookBussinessService.class).saveSimpleChapterInfoByDownload(data.toString());
                    }
                } else if (code == 21021) {
                    MMKVUserManager.getInstance().saveDownLoadFailBecause(item.book_id, "书籍已下架，无法下载");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag and registration happen together, so once sStartService is true, posted beans
        // reach handleAddToQueue.
        sStartService = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        sStartService = false;

        super.onDestroy();
    }

    /**
     * Marks each queued group finished so a running loop breaks, then empties the queue and sets
     * sCancel to block new events.
     */
    public static void clearAll() {
        for (DownLoadChapterBean item : sDownLoadQueue) {
            item.isFinish = true;
        }
        sDownLoadQueue.clear();
        sCancel = true;
    }

    public static void checkServiceAndPostEvent(Context context, DownLoadChapterBean event) {
        // Clears any earlier cancel so the new event is accepted.
        sCancel = false;
        if (!sStartService) {
            // A newly started service registers with EventBus in onCreate, so the event is posted
            // 500 ms later on the main thread.
            actionStart(context);
            /** 为了确保 服务启动后 才会发送下载事件 */
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> DownloadBookService.post(event), 500L, TimeUnit.MILLISECONDS);
        } else {
            DownloadBookService.post(event);
        }
    }
}
