/*
 * Runs the app's startup and red-point requests for the personal module and writes their results
 * to MMKVDefaultManager preferences, per-user StorageUtils flags, EventBus events, routing and
 * dialogs. init must run before anything else: it stores the context and creates the
 * PublishSubject and the presenter that checkRedPoint and asyncRequest depend on. initConfig and
 * checkRedPoint only dispatch asynchronous requests, so their callbacks can finish in any order.
 * getConfig and its helpers are static and touch no instance state, which lets them run without an
 * initialized instance.
 */
package com.renmelio.personal.fastread.doudou.module.personal.service;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInBeanNew;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.errorlog.utils.ErrorLogUtil;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.net.rx.NothingObserverUtils;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindHelper;
import com.renmelio.personal.fastread.doudou.module.login.utils.SSOManager;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CustomerServiceInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EveryDayDialogInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ReadFeedbackBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.dialog.DialogCreator;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.renmelio.personal.fastread.doudou.module.personal.utils.PaymentVersion;
import com.renmelio.personal.fastread.doudou.module.personal.utils.UserInfoUtils;
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * ARouter builds this class from the path, so it has no constructor arguments and every field
 * stays null until init is called.
 */
@Route(path = "/personal/init_config")
public class ConfigServiceImpl implements ConfigService {

    /**
     * Set by init. The doShowSign and checkHelpFeedback callbacks use it as the context for
     * writing preferences.
     */
    Context mContext;

    PersonCenterPresenter mPersonCenterPresenter;

    /**
     * Any Integer emitted here completes the pipelines composed through asyncRequest. As a
     * PublishSubject it replays nothing, so only emissions made after a request subscribes can end
     * it.
     */
    public Subject<Integer> lifeCyclerSubject;

    @Override
    public void init(Context context) {
        mContext = context;

        // The subject has to exist before the presenter is built, because the constructor receives
        // it. Calling init again replaces both, and requests already running stay bound to the old
        // subject.
        lifeCyclerSubject = PublishSubject.create();
        mPersonCenterPresenter = new PersonCenterPresenter(lifeCyclerSubject);
    }

    @Override
    public void registerIdByDevice() {
        BindHelper.regiserByDeviceId();
    }

    /**
     * Starts two independent requests; their results arrive only through the preferences and
     * RedPointEvent posts in the callbacks. It needs init first, because both steps use
     * mPersonCenterPresenter.
     */
    @Override
    public void checkRedPoint() {
        doShowSign();
        checkHelpFeedback();
    }

    @Override
    public void initConfig() {
        // SSO starts first, then four requests are sent. None of them is awaited, so the call
        // order fixes only the order in which they are sent.
        SSOManager.getInstance().start();
        checkReadPreferences();
        pVUVLaunchApp();
        getConfig();
        checkEveryDayDialog();
    }

    private void pVUVLaunchApp() {
        // Goes through the DynamicSimpleRetrofit service instance and discards the reply through
        // nothingObserver. Because it composes asyncRequest, it needs init first: takeUntil
        // rejects a null subject.
        RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit.class, PersonCenterService.class)
                .pVUVLaunchApp()
                .compose(asyncRequest())
                .subscribe(NothingObserverUtils.nothingObserver);
    }

    public <T> ObservableTransformer<T, T> asyncRequest() {
        // Runs the request on the IO scheduler, delivers results on the Android main thread, and
        // completes early when lifeCyclerSubject emits.
        return x -> x.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                //绑定生命周期
                .takeUntil(lifeCyclerSubject);
    }


    /**
     * 获取各项服务端配置
     */
    public static void getConfig() {
        // Starts four lookups plus the HTTP log switch; each writes its own setting when it
        // returns.
        checkIsFreeVersion();
        getMakeMoneyConfig();
        getClearCacheConfig();
        getCustomerServiceQQ();
        ErrorLogUtil.httpLogSwitch();
    }


    public static void checkIsFreeVersion() {
        // Takes the application context from Xutils instead of mContext, so it works from this
        // static path.
        PaymentVersion paymentVersion = new PaymentVersion(Xutils.getContext());
        paymentVersion.checkIsFreeVersion();
    }

    private static void getMakeMoneyConfig() {
        // Passes null instead of a subject because no instance is available in this static method.
        PersonCenterPresenter presenter = new PersonCenterPresenter(null);
        presenter.getMakeMoneyConfig(new INetCommCallback<MakeMoneyConfig>() {
            @Override
            public void onResponse(MakeMoneyConfig response) {
                // A null response or an error leaves the settings stored earlier unchanged.
                if (response != null) {
                    //  is_open  1：开启  0：关闭;
                    MMKVDefaultManager.getInstance().setEnableMakeMoneyModule(response.is_open == 1);
                    // Stored as minutes and type joined by '#'; for example, ad_minute 5 and
                    // ad_type 2 save "5#2".
                    MMKVDefaultManager.getInstance().saveServerReadTime(response.ad_minute + "#" + response.ad_type);
                    MMKVDefaultManager.getInstance().saveOperationUrl(response.operation_url);
                }
            }

            @Override
            public void onError(int ret, String msg) {

            }
        });
    }

    private static void getCustomerServiceQQ() {
        // Uses the single-argument createService, unlike pVUVLaunchApp, and reads the Call through
        // enqueue.
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
            .getCustomerServiceQQ()
            .enqueue(new SuperCallBack<CustomerServiceInfo>() {
                @Override
                public void onSuccess(Call<ResponseData<CustomerServiceInfo>> call, CustomerServiceInfo response) {
                    if (response != null) {
                        // A null or empty QQ number keeps the previously stored one.
                        if (TextUtils.isEmpty(response.getQq())) {
                            return;
                        }
                        MMKVDefaultManager.getInstance().setCustomerServiceQQ(response.getQq());
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<CustomerServiceInfo>> call, Throwable throwable) {
                    super.onFailure(call, throwable);
                }
            });
    }


    // 是否显示清除缓存按钮
    private static void getClearCacheConfig() {
        UserInfoUtils.getConfig(new INetCommCallback<ConfigBean>() {
            @Override
            public void onResponse(ConfigBean response) {
                if (response != null) {
                    // Only is_test_channel equal to 1 enables the button; any other value stores
                    // false.
                    MMKVDefaultManager.getInstance().setClearCache(response.is_test_channel == 1);
                }
            }

            @Override
            public void onError(int ret, String msg) {

            }
        });
    }


    /**
     * 检擦登陆偏好选择，无则打开设置
     */
    private void checkReadPreferences() {
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .checkReadPreferences()
                .enqueue(new SuperCallBack<UserBean>() {
                    @Override
                    public void onSuccess(Call<ResponseData<UserBean>> call, UserBean response) {
                        // A non-null body means preferences already exist, so only the user id is
                        // saved. A null body opens the preferences screen with isBack set to true.
                        if (response != null) {
                            UserUtils.saveUserId(response.user_id);
                        } else {
                            ARouterUtils.toActivity("/personal/preferences", "isBack", true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<UserBean>> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        Log.d("checkReadPreferences", throwable != null ? throwable.toString() : "Throwable is null");
                    }
                });
    }

    private void checkEveryDayDialog() {
        // Sends no request at all when the stored preference says the dialog is not due.
        if (!MMKVDefaultManager.getInstance().needShowEveryDayDialog()) {
            return;
        }
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .getEveryDayDialogInfo()
                .enqueue(new SuperCallBack<EveryDayDialogInfo>() {
                    @Override
                    public void onSuccess(Call<ResponseData<EveryDayDialogInfo>> call, EveryDayDialogInfo response) {
                        if (response != null) {
                            // An empty image URL shows nothing, because the image is what the
                            // dialog displays.
                            if(TextUtils.isEmpty(response.getImg_url())){
                                return;
                            }
                            Activity topActivity = ActivityMgr.getInstance().peek();
                            // The dialog is attached to the topmost activity. When there is none,
                            // or it is finishing, showing a window on it would fail, so the
                            // callback stops.
                            if(topActivity == null || topActivity.isFinishing()){
                                return;
                            }
                            DialogCreator.getEveryDayDialog(topActivity,
                                response.getImg_url(), response.getJump_url()).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<EveryDayDialogInfo>> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        Log.d("checkReadPreferences", throwable != null ? throwable.toString() : "Throwable is null");
                    }
                });
    }


    private void doShowSign() {
        mPersonCenterPresenter.getSignData(new BaseObserver<SignInData>() {
            @Override
            public void onResponse(BaseResult<SignInData> baseResult, SignInData data, Disposable call) {

                Calendar calendar = Calendar.getInstance();
                // current_time is in seconds, so multiplying by 1000 gives the milliseconds
                // Calendar expects. The weekday comes from the device's default time zone.
                calendar.setTimeInMillis(data.other.current_time * 1000L);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 gives an index
                // from 0 to 6. Tuesday, for example, is 3 and reads index 2 of getDaysInWeek. That
                // value is then matched against item.week.
                int value = NewSignInActivity.getDaysInWeek()[week - 1];
                boolean isSignIn = false;
                // A null or empty list counts as not signed in. Otherwise only an entry for
                // today's value with signin equal to 1 sets isSignIn.
                if (data.lists == null || data.lists.isEmpty()) {
                    isSignIn = false;
                } else {
                    for (SignInBeanNew item : data.lists) {
                        if (value == item.week && item.signin == 1) {
                            isSignIn = true;
                            break;
                        }
                    }
                }

                // The key is per user, and the stored value is the negation of isSignIn, so true
                // is written when today has no sign-in.
                StorageUtils.setPreference(mContext, "config", "signed_today_" + UserUtils.getUserId(), !isSignIn);
                RedPointEvent event = new RedPointEvent();
                // The event carries the full SignInData in obj1 and the computed flag in obj2, so
                // subscribers don't have to repeat the week lookup.
                event.obj1 = data;
                event.obj2 = isSignIn;
                EventBus.getDefault().post(event);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        });
    }

    private void checkHelpFeedback() {
        mPersonCenterPresenter.checkReadFeedback(new BaseObserver<ReadFeedbackBean>() {
            @Override
            public void onResponse(BaseResult<ReadFeedbackBean> t, ReadFeedbackBean data, Disposable call) {
                // Stores true only when is_read is exactly "0". TextUtils.equals returns false for
                // a null is_read, so nothing is flagged in that case.
                StorageUtils.setPreference(mContext, "config", "is_read_feedback_" + UserUtils.getUserId(), TextUtils.equals("0", data.is_read));
                RedPointEvent event = new RedPointEvent();
                // Sets obj to true, not obj1 and obj2, which tells this feedback event apart from
                // the sign-in event posted by doShowSign.
                event.obj = true;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }
        });
    }
}
