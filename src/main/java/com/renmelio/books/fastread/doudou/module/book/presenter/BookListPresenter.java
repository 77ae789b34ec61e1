/*
 * Sends read-chapter notifications to the server and fetches chapter share data and a book's full
 * simple chapter list, handing results to callbacks the caller supplies. Each public method
 * creates the Retrofit BookService on first use, so they can be called in any order. mContentIdMap
 * remembers each book and chapter pair once the server has answered, so that pair is not reported
 * again. detachView clears that memory and disposes mDisposables before the base class detaches,
 * so a reused presenter reports chapters afresh.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;
import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListPresenter extends LifecyclePresenter {

    BookService mBookService;
    List<Disposable> mDisposables = new ArrayList<>();
    Map<String, String> mReadedMap;
    /**
     * Keys are book_id + "@" + content_id; for example, book "b1" and chapter "c9" give "b1@c9".
     * Only whether a value is present is checked, never the value itself.
     */
    Map<String, String> mContentIdMap = new HashMap<>();

    public BookListPresenter(Subject mObservable) {
        super(mObservable);
    }

    /**
     * Reports a chapter as read through Retrofit's enqueue, so the call runs asynchronously and
     * its callback decides whether the pair is remembered.
     */
    public void notifyServerReadedChapter(final ChapterRequestParams params) {
        if (mBookService == null) {
            mBookService = RetrofitHelper.getInstance().createService(BookService.class);
        }
        // Skips pairs that already got a reply. A pair whose call is still pending is not in the
        // map yet, so a second call made before the first answers is still sent.
        if (mContentIdMap.get(params.book_id + "@" + params.content_id) != null) {
            return;
        }
        mBookService.notifyServerReadedChapter(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, including an error status, so the
                // pair is marked read whenever the server answered at all.
                if (response != null) {
                    Log.d("jdoe", response.toString());
                    mContentIdMap.put(params.book_id + "@" + params.content_id, "read");
                }
            }

            // A failed call records nothing, so the same pair is sent again on the next call.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * When offline, the callback gets -1 and "no net" at once and no request is made. Otherwise
     * the reply passes through the presenter's asyncRequest transformer and is unwrapped by
     * BaseObserver.
     */
    public void getChapterShareInfo(final ChapterRequestParams params, final INetCommCallback<ShareBean> net) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            net.onError(-1, "no net");
            return;
        }
        if (mBookService == null) {
            mBookService = RetrofitHelper.getInstance().createService(BookService.class);
        }
        mBookService.getChapterShareInfo(params)
                .compose(this.<BaseResult<ShareBean>>asyncRequest())
                .subscribe(new BaseObserver<ShareBean>() {
                    @Override
                    public void onResponse(BaseResult<ShareBean> baseResult, ShareBean shareBean, Disposable d) {
                        net.onResponse(shareBean);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        // The base handling runs first, then the caller receives the same code and
                        // message.
                        super.onError(retCode, message);
                        net.onError(retCode, message);
                    }
                });
    }

    /**
     * There is no offline check here, unlike getChapterShareInfo, so the request is issued even
     * without a network.
     */
    public void getAllSimpleChapters(final String book_id, final INetCommCallback<List<SimpleChapterBean>> net) {
        if (mBookService == null) {
            mBookService = RetrofitHelper.getInstance().createService(BookService.class);
        }
        mBookService.getAllSimpleChapters(book_id)
                .compose(this.<BaseResult<List<SimpleChapterBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SimpleChapterBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SimpleChapterBean>> baseResult, List<SimpleChapterBean> simpleChapterBeen, Disposable d) {
                        // The unwrapped list goes to the caller as is, without the surrounding
                        // BaseResult.
                        net.onResponse(simpleChapterBeen);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        net.onError(retCode, message);
                    }
                });
    }

    @Override
    public void detachView() {
        Utils.dispose(mDisposables);
        // Clearing the map means every chapter is reported again after the presenter is reused.
        mContentIdMap.clear();
        super.detachView();
    }
}
