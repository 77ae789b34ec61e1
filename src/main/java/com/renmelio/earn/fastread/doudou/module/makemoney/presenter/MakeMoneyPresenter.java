/*
 * Fetches task, reward, invitation, apprentice and notification data through one MakeMoneyService
 * proxy built in the constructor, and hands the results to the UI. Every request composes the
 * inherited asyncRequest() transformer before subscribing. Typed endpoints go through
 * BaseObserver, which splits each result into a success call and an error call. uploadReadTime and
 * receiveTask instead read the raw body and pick the status out of the JSON themselves. Daily and
 * weekly results go to ContentViews that must be registered with the setters before the request;
 * the other results go to the callback passed with each call. detachView drops the views.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.presenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ApprenticeBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.AutoReceiveBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.EverydayBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.InvitationBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.OperationActivityBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.WeeklyBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.ReceiveParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MakeMoneyPresenter extends LifecyclePresenter {

    /**
     * Built once in the constructor and shared by every request method, so all calls use the same
     * RetrofitHelper configuration.
     */
    MakeMoneyService mMoneyService;
    /**
     * Only getEverydayInfo delivers here. It stays null until setEverydayView is called and is
     * reset to null by detachView, so responses that arrive in either state are dropped.
     */
    ContentView<BaseResult<EverydayBean>> mEverydayView;
    ContentView<BaseResult<WeeklyBean>> mWeeklyView;

    /**
     * Takes a raw ContentView and assigns it to the typed field without a check. Whatever is
     * passed must accept BaseResult<EverydayBean>. Passing null stops delivery.
     */
    public void setEverydayView(ContentView contentView) {
        mEverydayView = contentView;
    }

    /**
     * Same contract as setEverydayView, but for BaseResult<WeeklyBean> results of getWeeklyInfo.
     */
    public void setWeeklyView(ContentView contentView) {
        mWeeklyView = contentView;
    }

    /**
     * The subject is handed to LifecyclePresenter. The service proxy is created here, so every
     * request method can be called right after construction.
     */
    public MakeMoneyPresenter(io.reactivex.subjects.Subject<Integer> subject) {
        super(subject);
        mMoneyService = RetrofitHelper.getInstance().createService(MakeMoneyService.class);
    }

    public void uploadReadTime(int minute, final INetCommCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        // The minute count is sent as a decimal string form field, for example 30 becomes "30".
        params.put("minute", minute + "");
        // Subscribes with a plain Observer on the raw body rather than BaseObserver, because
        // success is decided by the nested status object parsed below.
        mMoneyService.uploadReadTime(params).compose(asyncRequest()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseBody value) {
                // Any read or parse failure, such as a missing result or status object or a
                // non-numeric code, is caught below, printed and passed to the callback's
                // onError.
                try {
                    // the outcome is reported in result.status of the raw response
                    String resStr = value.string();
                    JSONObject jsonObject = new JSONObject(resStr).getJSONObject("result")
                            .getJSONObject("status");
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d("wcy", "delrecentbook:" + resStr);
                    // Only status code 0 counts as success. For example,
                    // {"result":{"status":{"code":0,"msg":"ok"}}} yields onResponse(true), while
                    // code 5 yields onError(5, msg) with the server's message.
                    if (code == 0) {
                        callback.onResponse(true);
                    } else {
                        callback.onError(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(-1, e.getMessage());
                }

            }

            // Transport failures are passed to the callback's onError.
            @Override
            public void onError(Throwable e) {
                callback.onError(-1, e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取每日任务
     */
    public void getEverydayInfo() {
        // The result is delivered to mEverydayView, not to a callback, so the view must be set
        // before this call for the result to be seen.
        mMoneyService.getEverydayInfo().compose(asyncRequest()).subscribe(new BaseObserver<EverydayBean>() {
            @Override
            public void onResponse(BaseResult<EverydayBean> t, EverydayBean data, Disposable disposable) {
                // The view gets the whole BaseResult, but only while it is still attached and the
                // result passes BaseResult.isNotNull. Otherwise the response is silently dropped.
                if (mEverydayView != null && BaseResult.isNotNull(t)) {
                    mEverydayView.showContent(t);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The base class's error handling runs first, then the view is told, using the
                // same code and message.
                super.onError(code, msg);
                if (mEverydayView != null) {
                    mEverydayView.showError(code, msg);
                }
            }
        });
    }

    /**
     * 获取每周任务
     */
    public void getWeeklyInfo() {
        // Mirrors getEverydayInfo for the weekly endpoint and mWeeklyView.
        mMoneyService.getWeeklyInfo().compose(asyncRequest()).subscribe(new BaseObserver<WeeklyBean>() {
            @Override
            public void onResponse(BaseResult<WeeklyBean> t, WeeklyBean data, Disposable disposable) {
                if (mWeeklyView != null && BaseResult.isNotNull(t)) {
                    mWeeklyView.showContent(t);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (mWeeklyView != null) {
                    mWeeklyView.showError(code, msg);
                }
            }
        });
    }

    /**
     * 过节分享信息
     */
    public void getFestiveShareInfo(final INetCommCallback<ShareBean> callback) {
        // An empty map is sent as the form body; no parameters are supplied.
        Map<String, String> map = new HashMap<>(1);
        mMoneyService.getFestiveShareInfo(map).compose(asyncRequest())
                .subscribe(new BaseObserver<ShareBean>() {
                    @Override
                    public void onResponse(BaseResult<ShareBean> t, ShareBean data, Disposable disposable) {
                        // The callback gets the unwrapped data rather than the BaseResult. No
                        // isNotNull gate is applied here, so data can be whatever BaseObserver
                        // extracted.
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    public void getOperationActivityEntity(final INetCommCallback<OperationActivityBean> callback) {
        Map<String, String> map = new HashMap<>(1);
        // Same shape as getFestiveShareInfo: an empty form body, with unwrapped data passed to an
        // optional callback.
        mMoneyService.getOperationActivityEntity(map).compose(asyncRequest())
                .subscribe(new BaseObserver<OperationActivityBean>() {
                    @Override
                    public void onResponse(BaseResult<OperationActivityBean> t, OperationActivityBean data, Disposable disposable) {
                        if (callback != null) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * 分享金币得动作
     */
    public void shareHelp(String userId, String helpId) {
        // Fire-and-forget. Every observer method is empty, so neither success nor failure reaches
        // the caller.
        mMoneyService.shareHelp(userId, helpId).compose(asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detachView() {
        // After the base detach, both views are nulled. Requests still in flight then fail the
        // null checks and deliver nothing. Callbacks passed to the other methods are not affected.
        super.detachView();
        mWeeklyView = null;
        mEverydayView = null;
    }

    public void getApprenticeList(PageRequestParams map, final INetCommCallback<List<ApprenticeBean>> callback) {
        // Without a network the request is skipped and -1 with "no net" is reported. Because the
        // condition also requires a callback, a null callback skips this check and the request is
        // still sent.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }
        mMoneyService.getApprenticeList(map).compose(asyncRequest())
                .subscribe(new BaseObserver<List<ApprenticeBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<ApprenticeBean>> t, List<ApprenticeBean> data, Disposable disposable) {
                        // Data reaches the callback only when the result passes isNotNull.
                        // Otherwise the response is neither delivered nor reported as an error.
                        if (callback != null && BaseResult.isNotNull(t)) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    public void getInvitationInfo(final INetCommCallback<InvitationBean> callback) {
        // Same offline short-circuit as getApprenticeList, including the request going out when
        // the callback is null.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }
        mMoneyService.getInvitationInfo().compose(asyncRequest())
                .subscribe(new BaseObserver<InvitationBean>() {
                    @Override
                    public void onResponse(BaseResult<InvitationBean> t, InvitationBean data, Disposable disposable) {
                        if (callback != null && BaseResult.isNotNull(t)) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    public void receiveTask(ReceiveParams receiveTime, final INetCommCallback<Boolean> callback) {
        // Unlike getApprenticeList, the offline check does not depend on the callback. Without a
        // network it always returns without sending, and reports only if a callback exists.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null) {
                callback.onError(-1, "no net");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Only receive_type is forwarded, as a form field of the same name. The ReceiveParams
        // constants are the values defined for it.
        map.put("receive_type", receiveTime.receive_type);
        mMoneyService.receiveTask(map).compose(asyncRequest()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseBody value) {
                // Read or parse failures are printed and passed to the callback's onError.
                try {
                    String resStr = value.string();
                    JSONObject jsonObject = new JSONObject(resStr).getJSONObject("result")
                            .getJSONObject("status");
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    Log.d("wcy", "delrecentbook:" + resStr);
                    // Same status rule as uploadReadTime: code 0 maps to onResponse(true), and any
                    // other code maps to onError with the server's code and message.
                    if (code == 0) {
                        callback.onResponse(true);
                    } else {
                        callback.onError(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures become code -1 with the exception message, the same code used
                // for offline and parse failures.
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 获取有没有小红点的消息
     */
    public void getNotifyList(final INetCommCallback<List<String>> callback) {
        // Offline, the method returns without a request whether or not a callback is given, and
        // reports -1 "no net" only to a non-null callback.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null)
                callback.onError(-1, "no net");
            return;
        }
        mMoneyService.getNotifyList().compose(asyncRequest())
                .subscribe(new BaseObserver<List<String>>() {
                    @Override
                    public void onResponse(BaseResult<List<String>> t, List<String> data, Disposable disposable) {
                        // The list of strings is delivered as returned, with no filtering, and
                        // only when the result passes isNotNull.
                        if (callback != null && BaseResult.isNotNull(t)) {
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });


    }


    public void autoReceive(final INetCommCallback<AutoReceiveBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null)
                callback.onError(-1, "no net");
            return;
        }

        // The request is sent with an empty form body.
        Map<String, String> params = new HashMap<>();

        mMoneyService.getAutoReceiveTask(params).compose(asyncRequest()).subscribe(new BaseObserver<AutoReceiveBean>() {
            @Override
            public void onResponse(BaseResult<AutoReceiveBean> t, AutoReceiveBean data, Disposable disposable) {
                // The callback receives the AutoReceiveBean only for results passing isNotNull.
                // Errors follow the same base-then-callback order as the other BaseObserver calls.
                if (callback != null && BaseResult.isNotNull(t)) {
                    callback.onResponse(data);
                }

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });


    }
}
