/*
 * Runs the reading screen's network calls through a Retrofit BookService and delivers the results
 * on the Android main thread. Chapter-content requests are refused when offline. They are also
 * de-duplicated per content id by a key set, which is cleared half a second after each answer, and
 * their outcome reaches the attached view. Simple chapter info goes to a callback supplied by the
 * caller. Reading actions are sent fire-and-forget, and their outcome is only logged.
 */
package com.renmelio.books.fastread.doudou.module.reader.presenter;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.Subject;

import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

import retrofit2.Response;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;

public class ReadPresenter extends BasePresenter<ReadContract.View> implements ReadContract.Presenter {

    private static final String TAG = "ReadPresenter";
    private BookService mBookService;
    /**
     * Holds keys of chapter-content requests that are in flight or were answered less than 500 ms
     * ago. A key present here makes getChapterContent return at once with no callback.
     */
    HashSet<String> mHashSet = new HashSet<>();

    private Subscription mChapterSub;
    /**
     * When non-null, any item it emits ends every stream composed with asyncRequest.
     */
    public Subject<Integer> mLifeCyclerSubject;
    private String mNovelSource;

    public ReadPresenter(String novelSource, Subject<Integer> lifecycleSubject) {
        mLifeCyclerSubject = lifecycleSubject;
        mNovelSource = novelSource;
        mBookService = RetrofitHelper.getInstance().createService(BookService.class);
    }

    /**
     * Work runs on the io scheduler and results arrive on the main thread. With a lifecycle
     * subject present, takeUntil also completes the stream as soon as the subject emits, so no
     * later callbacks run.
     */
    public <T> ObservableTransformer<T, T> asyncRequest() {
        if (mLifeCyclerSubject == null) {
            return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return upstream -> upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(mLifeCyclerSubject);
    }

    final String getContentIdKey(String contentId) {
        // A null id maps to the same key as an empty one, so such requests de-duplicate against
        // each other.
        return "content_id_" + (contentId == null ? "" : contentId);
    }

    @Override
    public void getChapterContent(final ChapterRequestParams params) {
        // The view hears about a missing network at once, before any de-duplication takes place.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            mView.showError(params.content_id, -1, "no net");
            return;
        }
        if (mHashSet.contains(getContentIdKey(params.content_id))) {
            return;
        }
        mHashSet.add(getContentIdKey(params.content_id));
        mBookService.getChapterContent(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<ChapterBean>() {
                    @Override
                    public void onNext(BaseResult<ChapterBean> info) {
                        // A response without a result or a status takes the no-data error path, so
                        // the view gets showError instead of showContent.
                        if (info.result != null && info.result.status != null) {
                            onResponse(info, info.result.data, mDisposable);
                        } else {
                            // 空数据
                            onError(BaseObserver.CODE_NO_DATA, "no data");
                        }
                        // The key is released 500 ms later on the main thread rather than at once,
                        // so a repeat request inside that window is still ignored.
                        AndroidSchedulers.mainThread().scheduleDirect(() -> mHashSet.remove(getContentIdKey(params.content_id)), 500, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        super.onError(errorCode, errMsg);
                        AndroidSchedulers.mainThread().scheduleDirect(() -> mHashSet.remove(getContentIdKey(params.content_id)), 500, TimeUnit.MILLISECONDS);
                        // The base handling runs and the key release is scheduled even when the
                        // stream is disposed; only the view call is skipped.
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        if (mView != null) {
                            mView.showError(params.content_id, errorCode, errMsg);
                        }
                    }

                    @Override
                    public void onResponse(BaseResult<ChapterBean> info, ChapterBean chapterBean, io.reactivex.disposables.Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // Content is shown only when BaseResult.isNotNull accepts the result and a
                        // view is still attached.
                        if (BaseResult.isNotNull(info) && mView != null) {
                            mView.showContent(info);
                        }
                    }
                });
    }

    @Override
    public void getSimpleChapterInfo(String sign, String chapter_id, INetCommCallback<SimpleChapterBean> iNetCommCallback) {
        // Offline callers get onError(-1, "no net") and no request is made. A null callback makes
        // every outcome silent.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (iNetCommCallback != null) {
                iNetCommCallback.onError(-1, "no net");
            }
            return;
        }
        mBookService.getSimpleChapterInfo(sign, chapter_id)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<SimpleChapterBean>() {
                    @Override
                    public void onResponse(BaseResult<SimpleChapterBean> info, SimpleChapterBean simpleChapterBean, io.reactivex.disposables.Disposable disposable) {
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onResponse(simpleChapterBean);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        super.onError(errorCode, errMsg);
                        if (iNetCommCallback != null) {
                            iNetCommCallback.onError(errorCode, errMsg);
                        }
                    }
                });
    }

    @Override
    public void upLoadUserReadaction(String book_id, String chapter_id, int page_num, long stay_time) {
        // Both numbers are sent as strings, and stay_time is divided by 1000 with integer
        // division, so 65432 becomes "65". The outcome is only logged and nothing is retried.
        mBookService.upLoadUserReadaction(book_id, chapter_id, String.valueOf(page_num), String.valueOf(stay_time / 1000L))
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.d("upLoadUserReadaction", "onResponse: " + response);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        Log.d("upLoadUserReadaction", "onFailure: " + t.toString());
                    }
                });
    }


    @Override
    public void detachView() {
        super.detachView();
        // Cancels the chapter subscription, if one is held, after the base detach.
        if (mChapterSub != null) {
            mChapterSub.cancel();
        }
    }
}
