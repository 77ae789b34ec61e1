/*
 * A presenter for the personal center page that mostly calls PersonCenterService directly rather
 * than through PersonCenterModel. Each request is composed with the inherited asyncRequest
 * transformer before subscribing. Sign-in data, sign-in and read-feedback pass the caller's own
 * observer straight through. The other methods wrap a BaseObserver that forwards to an
 * INetCommCallback, and a null callback is tolerated. checkPhone, changePhone and userLogin first
 * check the network and, when offline, report -1 with the standard_net_tip string without sending
 * anything.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ReadFeedbackBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonCenterPresenter extends LifecyclePresenter<ContentView<UserBean>> {

    /**
     * In the shown code the model is used only so that detachView can cancel its requests.
     */
    PersonCenterModel mModel = new PersonCenterModel();
    /**
     * The service is created once, when the presenter is constructed, and shared by every request
     * method.
     */
    PersonCenterService personCenterService = RetrofitHelper.getInstance().createService(PersonCenterService.class);

    public PersonCenterPresenter(Subject<Integer> eventSubject) {
        super(eventSubject);

    }

    /**
     * Only requests registered in mModel's list are cancelled here; calls made through
     * personCenterService do not add their handles to that list.
     */
    @Override
    public void detachView() {
        mModel.cancel();
        super.detachView();
    }


    //获取签到数据
    public void getSignData(BaseObserver<SignInData> observer) {

        // The caller's observer gets every event unchanged, and no network check is made first.
        personCenterService.getSignData()
                .compose(asyncRequest())
                .subscribe(observer);

    }

    //签到
    public void doSign(int week, Observer<BaseResult<SignInResult>> observer) {

        // The week number is sent as its decimal string under the "week" key, so 3 becomes "3".
        Map<String, String> params = new HashMap<>();
        params.put("week", String.valueOf(week));
        personCenterService.doSignIn(params)
                .compose(asyncRequest())
                .subscribe(observer);

    }


    //赚钱规则
    public void getMakeMoneyConfig(INetCommCallback<MakeMoneyConfig> callback) {
        // Forwards the unwrapped config object, not the BaseResult.
        personCenterService.getMakeMoneyConfig().compose(asyncRequest())
                .subscribe(new BaseObserver<MakeMoneyConfig>() {
                    @Override
                    public void onResponse(BaseResult<MakeMoneyConfig> baseResult,
                                           MakeMoneyConfig makeMoneyConfig, Disposable disposable) {
                        if (callback != null) {
                            callback.onResponse(makeMoneyConfig);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The base error handling runs before the callback, in every wrapped
                        // observer in this class.
                        super.onError(code, msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    //验证原手机号
    public void checkPhone(String phone, String verifyCode, INetCommCallback<BaseResult<List<UserInfo>>> callback) {

        // 判断网络环境
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            // The offline message comes from a string resource rather than a literal, unlike the
            // model's "no net".
            if (callback != null) {
                callback.onError(-1, Xutils.getContext().getString(R.string.standard_net_tip));
            }
            return;
        }

        // The verification code goes under the "code" key next to the phone number.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        personCenterService.checkPhone(params).compose(asyncRequest())
                .subscribe(new BaseObserver<List<UserInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> baseResult,
                                           List<UserInfo> resultList, Disposable disposable) {
                        if (callback != null) {
                            // The whole BaseResult is passed on, so the caller must judge success
                            // from its status fields.
                            callback.onResponse(baseResult);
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


    //换绑
    public void changePhone(String phone, String verifyCode, INetCommCallback<BaseResult<List<UserInfo>>> callback) {

        // 判断网络环境
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null) {
                callback.onError(-1, Xutils.getContext().getString(R.string.standard_net_tip));
            }
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        // Same request shape as checkPhone, with the same keys, sent to the changePhone endpoint.
        personCenterService.changePhone(params).compose(asyncRequest())
                .subscribe(new BaseObserver<List<UserInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> baseResult,
                                           List<UserInfo> resultList, Disposable disposable) {
                        if (callback != null) {
                            callback.onResponse(baseResult);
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


    //查询用户是否已提交阅读体验反馈
    public void checkReadFeedback(BaseObserver<ReadFeedbackBean> observer) {
        // Like getSignData, this hands the caller's observer straight to the stream.
        personCenterService.checkReadFeedback()
                .compose(asyncRequest())
                .subscribe(observer);
    }


    /**
     * @param account      用户的唯一id，手机号，邮箱等
     * @param captcha      验证码 or 密码
     * @param login_method 登录方式
     */
    public void userLogin(String account, String captcha, String login_method, INetCommCallback<BaseResult<UserBean>> callback) {

        // 判断网络环境
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null) {
                callback.onError(-1, Xutils.getContext().getString(R.string.standard_net_tip));
            }
            return;
        }

        // Account, captcha and login_method are passed in that order.
        personCenterService.userLogin(account, captcha, login_method)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<UserBean>() {
                    @Override
                    public void onResponse(BaseResult<UserBean> baseResult, UserBean data, Disposable disposable) {
                        if (callback != null) {
                            // The caller receives the full BaseResult and must extract the
                            // UserBean itself.
                            callback.onResponse(baseResult);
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
