package com.renmelio.download.fastread.doudou.module.download.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.adapter.SimpleTreeAdapter;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;
import com.renmelio.download.fastread.doudou.module.download.retrofit.DownloadChapterPresenter;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择章节下载：按组列出本书章节，选组或章节后下载
 */
@SuppressLint("SetTextI18n")
@Route(path = "/download/download_chapter")
public class DownloadChapterActivity extends BaseActivity {

    private String mBookId;
    private ListView mListView;
    private TextView mTvSelectAll, mTvSelectInfo, mTvProgress;
    private SimpleTreeAdapter<DownLoadChapterBean> mAdapter;
    private DownloadChapterPresenter mPresenter;
    private boolean mIsSelectAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_chapter);
        setTitle("下载");
        mBookId = getIntent().getStringExtra("book_id");
        mListView = findViewById(R.id.download_list);
        mTvSelectAll = findViewById(R.id.select_all);
        mTvSelectInfo = findViewById(R.id.select_info);
        mTvProgress = findViewById(R.id.download_progress);
        mTvSelectAll.setOnClickListener(v -> {
            if (mAdapter != null) {
                mIsSelectAll = !mIsSelectAll;
                mTvSelectAll.setText(mIsSelectAll ? "取消全选" : "全选");
                mAdapter.setSelectAllState(mIsSelectAll);
            }
        });
        findViewById(R.id.start_download).setOnClickListener(v -> startDownload());
        EventBus.getDefault().register(this);
        mPresenter = new DownloadChapterPresenter(lifeCyclerSubject);
        mPresenter.getDownloadChapter(mBookId, new INetCommCallback<List<DownLoadChapterBean>>() {
            @Override
            public void onResponse(List<DownLoadChapterBean> groups) {
                if (Utils.isEmptyList(groups)) {
                    ToastUtil.showMessage("暂无可下载的章节");
                    return;
                }
                mAdapter = new SimpleTreeAdapter<>(mListView, DownloadChapterActivity.this, groups);
                mAdapter.setSelectChapterListener((chapter, beans) ->
                        mTvSelectInfo.setText("已选" + chapter + "章  需" + beans + "金币"));
                mListView.setAdapter(mAdapter);
                showProgress();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "获取章节失败" : msg);
            }
        });
    }

    /**
     * 与 SimpleTreeAdapter.statisticalSelect 同样的取法：整组选中取全部章节，否则取选中的章节
     */
    private List<DownLoadChapterBean> selectedGroups() {
        List<DownLoadChapterBean> result = new ArrayList<>();
        for (DownLoadChapterBean group : mAdapter.getData()) {
            if (!group.is_canceldownload || Utils.isEmptyList(group.chapters)) {
                continue;
            }
            List<DownLoadChapterBean> chapters = new ArrayList<>();
            for (DownLoadChapterBean chapter : group.chapters) {
                if (group.is_download || chapter.is_download) {
                    chapters.add(chapter);
                }
            }
            if (chapters.size() > 0) {
                DownLoadChapterBean item = new DownLoadChapterBean();
                item.id = group.id;
                item.title = group.title;
                item.book_id = mBookId;
                item.book_title = group.book_title;
                item.chapters = chapters;
                result.add(item);
            }
        }
        return result;
    }

    private void startDownload() {
        if (mAdapter == null) {
            return;
        }
        List<DownLoadChapterBean> groups = selectedGroups();
        if (groups.isEmpty()) {
            ToastUtil.showMessage("请选择要下载的章节");
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (DownLoadChapterBean group : groups) {
            for (DownLoadChapterBean chapter : group.chapters) {
                ids.append(ids.length() > 0 ? "," : "").append(chapter.content_id);
            }
        }
        mPresenter.downloadMake(mBookId, ids.toString(), new INetCommCallback<BaseResult<MakeMoneyBean>>() {
            @Override
            public void onResponse(BaseResult<MakeMoneyBean> result) {
                if (result.result.status == null || result.result.status.code != 0) {
                    ToastUtil.showMessage(result.result.status == null ? "下载失败" : result.result.status.msg);
                    return;
                }
                // 进度按书累计，只有本书没有在下载时才清零
                if (!DownloadBookService.isBookIdDownload(mBookId)) {
                    DownloadBookService.reSetCurrentProgress(mBookId);
                }
                for (DownLoadChapterBean group : groups) {
                    DownloadBookService.checkServiceAndPostEvent(DownloadChapterActivity.this, group);
                }
                MakeMoneyBean bean = result.result.data;
                ToastUtil.showMessage(bean != null && bean.beans > 0 ? "开始下载，需" + bean.beans + "金币" : "开始下载");
                mTvProgress.setText("等待下载");
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showMessage(msg);
            }
        });
    }

    private void showProgress() {
        if (DownloadBookService.isBookIdDownload(mBookId)) {
            int[] progress = DownloadBookService.getCurrentProgress(mBookId);
            mTvProgress.setText("正在下载 " + progress[0] + "/" + progress[1]);
        } else {
            mTvProgress.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgress(DownloadProgressEvent event) {
        if (!TextUtils.equals(event.bookId, mBookId)) {
            return;
        }
        showProgress();
        if (event.isGroupFinish && !DownloadBookService.isBookIdDownload(mBookId)) {
            mTvProgress.setText("下载完成");
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
