/*
 * Runs the chapter list and chapter content requests behind BookPresenter and relays each result
 * to an INetCommCallback. Every request runs on the RxJava io scheduler and delivers on the
 * Android main thread. Each subscription's Disposable is stored in mDisposables so that cancel can
 * stop them all. While a content request is in flight, its content_id sits in mHashSet, which
 * blocks duplicate requests; cancel clears that set along with the subscriptions.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookModel {
    /**
     * Filled in each onSubscribe; cancel disposes them all.
     */
    List<Disposable> mDisposables = new ArrayList<>();
    /**
     * Holds the content_id values whose content request is still pending.
     */
    private HashSet<String> mHashSet = new HashSet<>();
    BookService mBookService;

    /**
     * The service is created eagerly, so every method can use it without a null check.
     */
    public BookModel() {
        mBookService = RetrofitHelper.getInstance().createService(BookService.class);
    }

    /**
     * When offline, net gets -1 and "no net" and no request is made. Otherwise the page is
     * requested, and the whole BaseResult, not just its data, goes to net.
     */
    public void getChapterList(BookPageParams pageParams, final INetCommCallback<BaseResult<List<ChapterBean>>> net) {

        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            net.onError(-1, "no net");
            return;
        }
        mBookService.getChapterList(pageParams, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<ChapterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        // When mDisposable.isDisposed() is true, this returns before net is told anything.
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        net.onError(retCode, message);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ChapterBean>> baseResult, List<ChapterBean> chapterBeen, Disposable d) {
                        // A disposed subscription, for example after cancel, drops the reply
                        // silently.
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        // A BaseResult that fails isNotNull is dropped without any callback, so
                        // net may never hear back.
                        if (BaseResult.isNotNull(baseResult)) {
                            net.onResponse(baseResult);
                        }
                    }
                });
    }

    /**
     * Requests one chapter's content. A call for a content_id that is already pending returns
     * without calling net at all: two quick calls for "c1" send one request, and only the first
     * caller hears back.
     */
    public void getChapterContent(final ChapterRequestParams chapterParams, final INetCommCallback<BaseResult<ChapterBean>> net) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            net.onError(-1, "no net");
            return;
        }
        if (mHashSet.contains(chapterParams.content_id)) {
            return;
        } else {
            // The id is reserved before the request starts, so a call made while it is pending is
            // turned away.
            mHashSet.add(chapterParams.content_id);
        }
        mBookService.getChapterContent(chapterParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<ChapterBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResult<ChapterBean> baseResult) {
                        if(baseResult.result != null && baseResult.result.status != null) {
                            onResponse(baseResult, (ChapterBean) baseResult.result.data, mDisposable);
                        } else {
                            onError(BaseObserver.CODE_NO_DATA, "no data");
                        }
                        mHashSet.remove(chapterParams.content_id);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        net.onError(retCode, message);
                        // Releasing the id after an error lets the same chapter be retried.
                        mHashSet.remove(chapterParams.content_id);
                    }

                    @Override
                    public void onResponse(BaseResult<ChapterBean> baseResult, ChapterBean chapterBean, Disposable d) {
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        if (BaseResult.isNotNull(baseResult)) {
                            net.onResponse(baseResult);
                        }
                    }
                });

    }

    /**
     * Disposes every tracked subscription and forgets pending ids, so any chapter can be requested
     * afresh afterwards.
     */
    public void cancel() {
        Utils.dispose(mDisposables);
        mHashSet.clear();
    }

}
