/*
 * Each method creates a PersonCenterService, subscribes on the io scheduler and observes on the
 * Android main thread. It subscribes with a BaseObserver subclass that adds its Disposable to the
 * shared list in onSubscribe and removes it when it finishes. A callback that finds its inherited
 * mDisposable already disposed returns without reaching the caller, so cancel silences pending
 * results. getUserInfo, getChargeInfos and getCommentInfos first check the network and report code
 * -1 synchronously when offline; getConsumeInfos and getConfig skip that check. Request failures
 * reach the caller as -100, except in getChargeInfos, which passes the code through.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps PersonCenterService calls. It keeps the Disposable handles of requests in flight so that
 * cancel can dispose them together.
 */
public class PersonCenterModel {

    /**
     * Filled from onSubscribe and emptied as each request finishes, so a request still in flight
     * when cancel runs is in this list.
     */
    List<Disposable> mDisposables = new ArrayList<>();

    /**
     * 个人中心数据
     */
    public void getUserInfo(String timestamp, final INetCommCallback<UserBean> callback) {
        // 先回调缓存中的数据
        UserBean userModel = DiskLruCacheUtils.get(timestamp, UserBean.class);
        // The cached value is delivered before the network check, so a caller may get onResponse
        // and then a second onResponse, or onResponse followed by onError(-1).
        callback.onResponse(userModel);
        // When offline the method returns after reporting the error, so only the cached value is
        // ever delivered.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }

        // The "0" argument is passed as it stands; the timestamp is used only as the cache key
        // above.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getUserInfo("0")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<UserBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registering the handle here is what lets cancel reach this request while
                        // it is in flight.
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The base handling runs first; the handle is removed before the disposed
                        // check, so a cancelled request is still taken off the list.
                        super.onError(code, msg);
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // The server's code is replaced with -100 and only the message is kept.
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<UserBean> baseResult, UserBean data, Disposable disposable) {
                        // The disposed check runs before the removal below, so a result for a
                        // cancelled request leaves its handle in the list.
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        // The handle is dropped before the isNotNull check, so even an empty result
                        // releases it.
                        mDisposables.remove(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            // Forwards baseResult.result.data rather than the data parameter; a
                            // result that fails isNotNull produces no callback at all.
                            callback.onResponse(baseResult.result.data);
                        }
                    }
                });
    }


    /**
     * Disposes every handle still listed, and requests that already finished have removed theirs.
     */
    public void cancel() {
        Utils.dispose(mDisposables);
    }

    /**
     * 充值记录
     */
    public void getChargeInfos(PageRequestParams pageRequestParams, final INetCommCallback<BaseResult<List<ChargeBean>>> callback) {
        // Offline returns -1 and "no net" synchronously, before any subscription, so nothing is
        // added to the list.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }
        // The "1" argument goes to the service as it stands, alongside the paging parameters.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getChargeInfos(pageRequestParams, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<ChargeBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // This is the only method here that forwards the original error code
                        // instead of -100.
                        callback.onError(code, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ChargeBean>> baseResult, List<ChargeBean> data, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        mDisposables.remove(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            // The whole BaseResult is forwarded, so the caller can read paging or
                            // status fields as well as the list.
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }

    /**
     * 购买记录
     */
    public void getConsumeInfos(PageRequestParams pageRequestParams, final INetCommCallback<BaseResult<List<ConsumeBean>>> callback) {
        // No network check comes first, so an offline failure arrives through onError as -100
        // rather than -1.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getConsumeInfos(pageRequestParams, "1")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<ConsumeBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // The code is flattened to -100, matching the other calls except
                        // getChargeInfos.
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<ConsumeBean>> baseResult, List<ConsumeBean> data, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        mDisposables.remove(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }

    /**
     * 评论记录
     */
    public void getCommentInfos(PageRequestParams pageRequestParams, final INetCommCallback<BaseResult<List<CommentBean>>> callback) {
        // Same offline short-circuit as getChargeInfos: code -1, no request, nothing registered.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getCommentInfos(pageRequestParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<List<CommentBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        // Unlike getChargeInfos, the server's code is dropped here.
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<List<CommentBean>> baseResult, List<CommentBean> data, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        mDisposables.remove(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            // A null or empty result gives no callback, so a caller waiting for
                            // onResponse or onError gets neither.
                            callback.onResponse(baseResult);
                        }
                    }
                });
    }


    /**
     * 获取配置
     */
    public void getConfig(final INetCommCallback<ConfigBean> callback) {
        // No network check and no caching; the request goes out directly.
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<ConfigBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposables.add(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mDisposables.remove(mDisposable);
                        if (mDisposable.isDisposed()) {
                            return;
                        }
                        callback.onError(-100, msg);
                    }

                    @Override
                    public void onResponse(BaseResult<ConfigBean> baseResult, ConfigBean data, Disposable disposable) {
                        if (mDisposable.isDisposed()) {
                            return;
                        }

                        mDisposables.remove(disposable);
                        if (BaseResult.isNotNull(baseResult)) {
                            // Forwards the unwrapped data parameter, while getUserInfo reads it
                            // from baseResult.
                            callback.onResponse(data);
                        }
                    }
                });
    }
}
