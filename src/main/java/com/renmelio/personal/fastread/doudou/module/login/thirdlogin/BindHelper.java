/*
 * Static network calls for account binding. Each is built through RetrofitHelper, runs on the io
 * scheduler and is delivered on the main thread, and each reports its outcome as an EventBus post
 * instead of a return value. bind exchanges third-party credentials for a user id and token and
 * broadcasts LoginEvent and BindEvent. regiserByDeviceId registers a device-based user when the
 * stored device user id or the login state is missing. The two withdraw methods bind payout
 * accounts and post a BindInfo. The history fragments and QQLogin subscribe to these events.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.StringUtils;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.DeviceRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.bean.BindUserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BindHelper {


    /**
     * Sends params as JSON turned into a map. On success it saves the user id and token, sets
     * login state, posts LoginEvent and then a SUCCESS BindEvent, and stores params.type under
     * third_login_type. On failure it shows a toast and posts a FAILED BindEvent with the same
     * type.
     */
    public static void bind(final BindRequestParams params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindUser(JsonUtils.jsonStrToMap(params.toJsonStr())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BindUserBean>() {
                    @Override
                    public void onResponse(BaseResult<BindUserBean> baseResult, BindUserBean bindUserBean, Disposable disposable) {
                        // A null body returns here with no toast and no event, so BindEvent
                        // subscribers are never told about this request.
                        if (bindUserBean == null)
                            return;
                        ToastUtil.showMessage(Xutils.getContext(), "绑定成功！");
                        UserUtils.saveUserId(bindUserBean.user_id);
                        // 第三方账号登录：与手机号登录一样保存 token、置登录状态并通知各页面
                        MMKVUserManager.getInstance().setLoginToken(bindUserBean.token);
                        MMKVUserManager.getInstance().setLoginState(200);
                        EventBus.getDefault().post(new LoginEvent());

                        // LoginEvent is posted first on the main thread, so main-thread LoginEvent
                        // subscribers have run before any BindEvent subscriber sees the success.
                        BindEvent bindEvent = new BindEvent();
                        bindEvent.code = BindEvent.SUCCESS;
                        bindEvent.loginType = params.type;
                        EventBus.getDefault().post(bindEvent);
                        // Written only on success, so a failed bind keeps whatever login type was
                        // stored before.
                        StorageUtils.setPreference(Xutils.getContext(), "config", "third_login_type", params.type);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        ToastUtil.showMessage(Xutils.getContext(), "登录失败！");
                        // The failure event still carries params.type, so subscribers can tell
                        // which login type failed.
                        BindEvent bindEvent = new BindEvent();
                        bindEvent.code = BindEvent.FAILED;
                        bindEvent.loginType = params.type;
                        EventBus.getDefault().post(bindEvent);
                    }
                });
    }

    /**
     * @desc 保证用户存在
     */
    public static void regiserByDeviceId() {
        // Each guard returns silently without a request: offline, already registered and logged
        // in, or no phone-state permission.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            return;
        }

        if (!TextUtils.isEmpty(MMKVDefaultManager.getInstance().getDeviceUserId()) && UserUtils.isLogin()) {//有一个没填写，就强制注册保证没有脏数据
            return;
        }
        // The permission is only checked, never requested here, so without it no device user is
        // created.
        if (ActivityCompat.checkSelfPermission(Xutils.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//是否有权限获取设备信息
            return;
        }
        DeviceRequestParams params = new DeviceRequestParams();
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .registerByDeviceId(JsonUtils.jsonStrToMap(params.toJsonStr())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserBean>() {
                    @Override
                    @SuppressLint("ApplySharedPref")
                    public void onResponse(BaseResult<UserBean> baseResult, UserBean bindUserBean, Disposable disposable) {
                        if (bindUserBean == null)
                            return;
                        // The same id is saved as the current user id and as the device user id.
                        // The device user id is what the guard above checks on the next call.
                        UserUtils.saveUserId(bindUserBean.user_id);
                        MMKVDefaultManager.getInstance().setDeviceUserId(bindUserBean.user_id);
                        // Runs after the id is saved, so the ad config refresh and the
                        // tourist-mode event both see the new user id.
                        ADConfigs.updateAdConfig();
                        AdPresenter.touTiaoEvent(R.string.tourists_mode_event, StringUtils.getString(R.string.TOU_TIAO_USER_ID)
                                , UserUtils.getUserId());

                        // The service is looked up through ARouter and may be absent, so it is
                        // null-checked first. The second navigation call fetches it again to run
                        // initMakeMoneyConfig.
                        if (ARouter.getInstance().navigation(IMakeMoneyService.class) != null)
                            ARouter.getInstance().navigation(IMakeMoneyService.class).initMakeMoneyConfig();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                    }
                });
    }

    /**
     * Sends the caller's map unchanged as the request. The response body is not read: success
     * posts BindInfo(true) with the map's nickname and type "2", and failure posts
     * BindInfo(false).
     */
    public static void bindAlipayWitdraw(final Map<String, String> params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindAlipayWithdraw(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {


                    @Override
                    public void onResponse(BaseResult<String> baseResult, String response, Disposable disposable) {
                        BindInfo info = new BindInfo(true);
                        // Map.get gives null when the caller left out "nickname", and that null is
                        // posted as-is.
                        info.nickname = params.get("nickname");
                        info.type = "2";
                        EventBus.getDefault().post(info);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        EventBus.getDefault().post(new BindInfo(false));
                    }
                });

    }

    /**
     * Same flow as bindAlipayWitdraw but against bindWxWithdraw, and a successful BindInfo is
     * tagged with type "1".
     */
    public static void bindWxWitdraw(final Map<String, String> params) {
        RetrofitHelper.getInstance().createService(ThirdService.class)
                .bindWxWithdraw(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {


                    @Override
                    public void onResponse(BaseResult<String> baseResult, String response, Disposable disposable) {
                        BindInfo info = new BindInfo(true);
                        info.nickname = params.get("nickname");
                        info.type = "1";
                        EventBus.getDefault().post(info);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // The failure BindInfo carries no type or nickname, so subscribers cannot
                        // tell which of the two withdraw binds failed.
                        EventBus.getDefault().post(new BindInfo(false));
                    }
                });

    }
}
