/*
 * Runs two DownloadChapterService calls through the presenter's lifecycle-bound async transformer
 * and reports each outcome to an INetCommCallback. getDownloadChapter forwards the parsed chapter
 * list. downloadMake checks connectivity before any request and forwards the whole BaseResult.
 */
package com.renmelio.download.fastread.doudou.module.download.retrofit;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;

import java.util.List;

public class DownloadChapterPresenter extends LifecyclePresenter {
    public DownloadChapterPresenter(io.reactivex.subjects.Subject<Integer> mLifecycleEvent) {
        super(mLifecycleEvent);
    }

    /**
     * Passes the list through as the server returned it; errors keep their original code after the
     * base observer's own handling.
     */
    public void getDownloadChapter(String id, final INetCommCallback<List<DownLoadChapterBean>> callback) {
        RetrofitHelper.getInstance().createService(DownloadChapterService.class).getDownloadChapter(id)
                .compose(this.asyncRequest())
                .subscribe(new BaseObserver<List<DownLoadChapterBean>>() {

                    public void onResponse(BaseResult<List<DownLoadChapterBean>> baseResult, List<DownLoadChapterBean> result, io.reactivex.disposables.Disposable disposable) {
                        callback.onResponse(result);
                    }

                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }
                });
    }

    /**
     * When offline it reports code -1 without sending a request; server or parse errors always
     * come back as 400, and errorMsg + "" turns a null message into the text "null".
     */
    public void downloadMake(String bookId, String chapterId, final INetCommCallback<BaseResult<MakeMoneyBean>> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "网络错误/网络无法连接");
            return;
        }

        RetrofitHelper.getInstance().createService(DownloadChapterService.class).downloadMake(bookId, chapterId)
                .compose(this.asyncRequest())
                .subscribe(new BaseObserver<MakeMoneyBean>() {

                    public void onResponse(BaseResult<MakeMoneyBean> baseResult, MakeMoneyBean result, io.reactivex.disposables.Disposable disposable) {
                        // The whole BaseResult is forwarded so the caller can read its status
                        // fields as well as the MakeMoneyBean.
                        callback.onResponse(baseResult);
                    }

                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        callback.onError(400, errorMsg + "");
                    }
                });
    }
}
