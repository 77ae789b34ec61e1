/*
 * Wraps the shelf screen's HTTP calls. Each method builds ShelfService through RetrofitHelper,
 * runs the request on the io scheduler and hands results to an INetCommCallback on the Android
 * main thread. A server status code other than 0 becomes an onError call instead of a response.
 * Every subscription adds its Disposable to mDisposables in onSubscribe, so cancel() can stop all
 * outstanding requests at once; most observer callbacks then check disposal before calling back.
 * getShelfBookList may answer twice, first from the disk cache and then from the network.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import okhttp3.ResponseBody;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.book.bean.WrapBookInfos;
import com.renmelio.books.fastread.doudou.module.book.retrofit.ShelfService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfModel {
    /**
     * Collects the Disposable of each request this model starts, so cancel() can dispose them
     * together.
     */
    List<Disposable> mDisposables = new ArrayList<>();

    public ShelfModel() {
    }

    /**
     * Fails fast with code -1 and makes no request when there is no network. A non-zero server
     * status becomes onError with that status and the text "no net". A zero status reaches
     * onResponse only when BaseResult.isNotNull(data) holds; otherwise the callback hears nothing.
     * Transport errors are reported as -100 with the observer's message.
     */
    public void getRecentInfos(ShelfRequestParams params, final INetCommCallback<BaseResult<List<RecentBookInfo>>> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }

        RetrofitHelper.getInstance().createService(ShelfService.class)
                .getRecentInfos(params, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<RecentBookInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registering here, before any data arrives, lets cancel() stop the
                        // request while it is still in flight.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onResponse(BaseResult<List<RecentBookInfo>> data, List<RecentBookInfo> baseResult, Disposable disposable) {
                        if(data.result.status.code != 0) {
                            callback.onError(data.result.status.code, "no net");
                            return;
                        }

                        if (BaseResult.isNotNull(data)) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Once the subscription is disposed, the error is swallowed instead of
                        // being forwarded to a caller that may be gone.
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        callback.onError(-100, msg);
                    }

                });
    }

    /**
     * Maps status and errors the same way as getRecentInfos, but skips the connectivity check and
     * ignores responses that arrive after disposal.
     */
    public void getRecentTopInfos(ShelfRequestParams requestParams, final INetCommCallback<BaseResult<ShelfTopData>> callback) {
        RetrofitHelper.getInstance().createService(ShelfService.class)
                .getShelfBookTop(requestParams, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<ShelfTopData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onResponse(BaseResult<ShelfTopData> data, ShelfTopData baseResult, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        if(data.result.status.code != 0) {
                            callback.onError(data.result.status.code, "no net");
                            return;
                        }

                        if (BaseResult.isNotNull(data)) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        callback.onError(-100, msg);
                    }
                });
    }

    /**
     * May call back twice. It calls once with isFromNet false if the list cached under shelfKey is
     * non-empty, then again with isFromNet true after the server replies. shelfKey is used only
     * for the cache read; the request always asks for page 1. Unlike the other requests, errors
     * keep the original code.
     */
    public void getShelfBookList(String shelfKey, final INetCommCallback<WrapBookInfos> callback) {
        // The TypeToken gives DiskLruCacheUtils the generic ArrayList<BookInfo> type, which a
        // plain class literal cannot express because of type erasure.
        Type type = new TypeToken<ArrayList<BookInfo>>() {
        }.getType();
        final WrapBookInfos wrapBookInfos = new WrapBookInfos();
        List<BookInfo> bookInfos = (List<BookInfo>) DiskLruCacheUtils.get(shelfKey, type); // 先从缓存读取
        wrapBookInfos.isFromNet = false;
        wrapBookInfos.bookInfos = bookInfos;
        // A missing or empty cache produces no callback here, so the caller waits for the network
        // result alone.
        if (!Utils.isEmptyList(bookInfos)) {
            callback.onResponse(wrapBookInfos);
        }

        ShelfRequestParams params = new ShelfRequestParams();
        params.page = 1;
        RetrofitHelper.getInstance().createService(ShelfService.class)
                .getShelfBookList(params, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> data, List<BookInfo> baseResult, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        if(data.result.status.code != 0) {
                            callback.onError(data.result.status.code, "no net");
                            return;
                        }

                        // A fresh wrapper is built rather than reusing the cached one, which may
                        // already have been handed to the caller.
                        WrapBookInfos wrapBookInfos = new WrapBookInfos();
                        wrapBookInfos.isFromNet = true;
                        wrapBookInfos.bookInfos = baseResult;
                        callback.onResponse(wrapBookInfos);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * Parses the raw body by hand instead of going through BaseObserver, and expects
     * result.status.code, result.status.msg and a result.data array. Code 0 turns data into a
     * List<String> for onResponse; any other code goes to onError with the server's message. A
     * missing key, an unreadable body or a failed conversion ends in onError(-1, "no data").
     */
    public void deleteRecentBook(String book_id, final INetCommCallback<List<String>> callback) {
        if(!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }

        RetrofitHelper.getInstance().createService(ShelfService.class)
                .deleteRecentBook(book_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    // Kept per observer so onNext and onError can tell whether cancel() disposed
                    // this request; RxJava calls onSubscribe first, so it is set before either
                    // runs.
                    Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        try {
                            // ResponseBody.string() reads the whole body into memory and can be
                            // consumed only once.
                            String result = value.string();
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                            JSONObject jsonStatus = jsonObject.getJSONObject("status");
                            int code = jsonStatus.getInt("code");
                            String msg = jsonStatus.getString("msg");
                            JSONArray data = jsonObject.getJSONArray("data");

                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            Log.d("dev", "delrecentbook:" + result);
                            if (code == 0) {
                                callback.onResponse((List<String>) JsonUtils.json2Bean(data.toString(), type));
                            } else {
                                callback.onError(code, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(-1, "no data");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        // Transport failures lose their detail and are reported with the same -1
                        // code as parse failures.
                        callback.onError(-1, "no data");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Disposes every request registered in mDisposables. ShelfPresenter.detachView calls it when
     * the view goes away.
     */
    public void cancel(){
        Utils.dispose(mDisposables);
    }
}
