/*
 * Shows the books that have downloaded, queued or failed chapters. On creation it registers with
 * EventBus and fetches the book list from the server into mAllList. settingData then filters
 * mAllList into the adapter's mList using locally stored chapter counts, failure records, the
 * service's queue and the on-disk cache size. It also gives each kept book a state and sends the
 * total size to the host activity. Download-progress and delete events rerun settingData, so the
 * list refreshes without another network call.
 */
package com.renmelio.download.fastread.doudou.module.download.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.module.download.activity.DownLoadCenterActivity;
import com.renmelio.download.fastread.doudou.module.download.adapter.DownLoadCenterAdapter;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterService;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载中心 fragment
 */
public class DownLoadCenterFragment extends BaseListFragment<SimpleBookInfo> implements OnRecyclerViewItemClickListener {
    /**
     * The full server response; mList holds only the filtered subset that is displayed.
     */
    private List<SimpleBookInfo> mAllList = new ArrayList();
    /**
     * Running total of cache sizes of the listed books, reset at the start of each settingData.
     */
    private int mSumDownloadSize;
    /**
     * Counts progress events since the last group finish, so that only one refresh runs per group.
     */
    private int mGroupfirst;

    public DownLoadCenterFragment() {
        mGroupfirst = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe handlers below; balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        getContentAysnc(mRequestParams);
    }

    @Override
    protected BaseQuickAdapter provideAdapter() {
        // The adapter wraps mList itself, so settingData's in-place edits appear after
        // notifyDataSetChanged.
        mAdapter = new DownLoadCenterAdapter(getActivity(), mList);
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    @Override
    protected void getContentAysnc(PageRequestParams requestParams) {
        RetrofitHelper.getInstance().createService(DownloadChapterService.class).getDownloadBookInfo()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SimpleBookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<SimpleBookInfo>> baseResult, List<SimpleBookInfo> simpleBookInfos, io.reactivex.disposables.Disposable disposable) {
                        // Clearing first makes each response replace the previous one; an empty or
                        // null response leaves mAllList empty, and settingData then shows the
                        // empty state.
                        mAllList.clear();
                        if (!Utils.isEmptyList(simpleBookInfos)) {
                            mAllList.addAll(simpleBookInfos);
                        }
                        settingData();
                        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressMessage(DownloadProgressEvent msg){
        // The counter advances before the empty check, so it still moves while the list is empty.
        mGroupfirst++;
        if (Utils.isEmptyList(mAllList)) {
            return;
        }
        // Trace: after a reset the first event makes the count 1 and refreshes; further non-finish
        // events (2, 3, …) return early; a finish event refreshes and resets to 0.
        if (!msg.isGroupFinish && mGroupfirst != 1) {
            return;
        }

        mGroupfirst = msg.isGroupFinish ? 0 : mGroupfirst;
        settingData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent msg) {
        settingData();
    }

    public void settingData() {
        mList.clear();
        mSumDownloadSize = 0;

        for (SimpleBookInfo bookInfo : mAllList) {
            // A stored value longer than 3 characters counts as a recorded failure; length() is
            // called directly, so the value must be non-null.
            String failDownloading = MMKVUserManager.getInstance().getDownLoadFailGroupId(bookInfo.book_id);
            bookInfo.download_count = MMKVUserManager.getInstance().getBookDownloadChapterCount(bookInfo.book_id);
            // A book is kept if it has downloaded chapters, is queued in the download service, or
            // has a failure record.
            if (bookInfo.download_count > 0 || DownloadBookService.isBookIdDownload(bookInfo.book_id) || failDownloading.length() > 3) {
                long size  = CacheManager.getInstance().getBookDownloadSize(bookInfo.book_id);
                // A size of 10 or less counts as no real download; its stored count is reset to 0,
                // so later passes skip the book unless it is queued or has failed.
                if(size > 10){
                    mSumDownloadSize += size;
                    bookInfo.download_size = FileUtils.getFormatSize(size);
                    // States are chosen in priority order. With chapter_count 50: a count of 50
                    // gives ALL even if the book is queued; a count of 20 gives IS_DOWNLOAD for
                    // the current book, WAITING if it is only queued, PART with no failure record,
                    // and FAIL otherwise.
                    if (bookInfo.download_count == bookInfo.chapter_count) {
                        bookInfo.download_state = SimpleBookInfo.STATE_HAS_DOWNLOAD_ALL;
                    } else if(TextUtils.equals(DownloadBookService.getCurrentBookId(), bookInfo.book_id)) {
                        bookInfo.download_state = SimpleBookInfo.STATE_IS_DOWNLOAD;
                    } else if(DownloadBookService.isBookIdDownload(bookInfo.book_id) && !TextUtils.equals(DownloadBookService.getCurrentBookId(), bookInfo.book_id)) {
                        bookInfo.download_state = SimpleBookInfo.STATE_WAITING_DOWNLOAD;
                    } else if(failDownloading.length() <= 3) {
                        bookInfo.download_state = SimpleBookInfo.STATE_PART_DOWNLOAD;
                    } else {
                        bookInfo.download_state = SimpleBookInfo.STATE_HAS_DOWNLOAD_FAIL;
                    }
                    mList.add(bookInfo);
                }else{
                    MMKVUserManager.getInstance().saveBookDownloadChapterCount(bookInfo.book_id, 0);
                }
            }

        }
        // The whole list comes from one request, so the adapter is told there are no more pages.
        if (mList.size() > 0) {
            if (mEmptyLayout != null) {
                mEmptyLayout.hide();
            }
            mAdapter.noMoreData();
        } else {
            showEmptyByCode(BaseObserver.CODE_NO_DATA);
        }
        mAdapter.notifyDataSetChanged();
        ((DownLoadCenterActivity) getActivity()).setDownloadSize(FileUtils.getFormatSize(mSumDownloadSize));
    }

    /**
     * 清空下载中心
     */
    public void clearAllDownLoadBook() {
        // Only resets the stored chapter counts of the displayed books; it neither redraws the
        // list nor touches the cache here.
        for (SimpleBookInfo bookInfo : mList) {
            MMKVUserManager.getInstance().saveBookDownloadChapterCount(bookInfo.book_id, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(View view, int i) {
        // Guards against an index past the current filtered list.
        if(mList.size()>i){
            ReaderInputParams inputParams = new ReaderInputParams();
            inputParams.book_id = mList.get(i).book_id;
            ReaderJumpConfig.startReaderActivity(getActivity(), inputParams);
        }
    }
}
