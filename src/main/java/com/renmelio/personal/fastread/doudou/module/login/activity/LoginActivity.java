/*
 * Runs the phone-number login screen: the user requests an SMS code, then submits phone, code and
 * an optional invitation code. Requesting a code disables the send button, and a successful
 * request starts a 60-second countdown that re-enables it; a failed request re-enables it at once.
 * A successful login clears the ActivateService queue, saves the user id, login state, bean
 * balance, token and sex through MMKVUserManager, and posts a LoginEvent on EventBus. It then
 * closes the screen, opening the home page first when a stored offline user differs. A phone
 * number passed through actionStart is pre-filled in onCreate.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/login_in")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the intent extra key, written in actionStart and read in onCreate, and as the
     * request parameter name when asking for a code.
     */
    private static String INTENT_PHONE = "phone";
    private static final String NEW_USER = "1";

    EditText mInputPhone;
    EditText mValidationCode;
    TextView mSendValidationCode;
    EditText mInvitationCode;

    /**
     * Built at field initialization with the activity's lifeCyclerSubject, the same subject that
     * ends the countdown in startCountDown.
     */
    PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);
    /**
     * getStringExtra gives null when the intent has no such extra, and the isEmpty check in
     * onCreate accepts that and leaves the field blank.
     */
    private String mPhone = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mInputPhone = findViewById(R.id.input_phone);
        mValidationCode = findViewById(R.id.input_validation_code);
        mSendValidationCode = findViewById(R.id.send_validation_code);
        mInvitationCode = findViewById(R.id.input_invitation_code);
        // Only the send-code and login buttons are routed to onClick; the invitation field is
        // simply read at login time.
        DisplayUtils.setOnClickListener(this, this, R.id.send_validation_code, R.id.user_login);
        setTitle("手机快速登录");
        mPhone = getIntent().getStringExtra(INTENT_PHONE);
        if (!TextUtils.isEmpty(mPhone)) {
            mInputPhone.setText(mPhone);
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_login) {
            // The trimmed phone must be exactly 11 characters and the trimmed code exactly 4. For
            // example, a 10-digit phone shows the phone toast and nothing is sent. The invitation
            // code is not checked and may be empty.
            if (TextUtils.isEmpty(mInputPhone.getText().toString().trim()) || mInputPhone.getText().toString().trim().length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确");
            } else if (TextUtils.isEmpty(mValidationCode.getText().toString().trim()) || mValidationCode.getText().toString().trim().length() != 4) {
                ToastUtil.showMessage("输入的验证码格式不正确");
            } else {
                // Loading is shown before the call, and both onResponse and onError dismiss it
                // first.
                showLoading("");
                mPresenter.userLogin(mInputPhone.getText().toString().trim(), mValidationCode.getText().toString().trim(), mInvitationCode.getText().toString().trim(), new INetCommCallback<BaseResult<UserBean>>() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void onResponse(BaseResult<UserBean> returnBean) {
                        dismissLoading();
                        // When result or data is null nothing further happens, so the screen stays
                        // open with no message. A non-zero status code only shows the server's
                        // message.
                        if (returnBean.result != null) {
                            if (returnBean.result.data != null) {
                                if (returnBean.result.status.code == 0) {
                                    // The service lookup may return null, so it is checked before
                                    // clearQueue is called on a second lookup.
                                    if (null != ARouter.getInstance().navigation(ActivateService.class)) {
                                        ARouter.getInstance().navigation(ActivateService.class).clearQueue();
                                    }
                                    // Compares against the id stored before this login. saveUserId
                                    // overwrites it a few steps below, so the old id must be
                                    // reported before that runs.
                                    boolean isSame = TextUtils.equals(returnBean.result.data.user_id, UserUtils.getUserId());
                                    if (!isSame) {
                                        if (MMKVUserManager.getInstance().isUserLogin()) {
                                            //如果登陆成功的用户ID和原本存储的ID不同，且原本已登录，则上报原用户ID
                                            AdPresenter.touTiaoEvent(R.string.tourists_mode_event, getString(R.string.TOU_TIAO_USER_ID), UserUtils.getUserId());
                                        }
                                    }
                                    // State is set to 0 before the new user's data is written and
                                    // to 200 only after the beans are stored; token and sex are
                                    // written after that.
                                    MMKVUserManager.getInstance().setLoginState(0);
                                    //保存userid
                                    UserUtils.saveUserId(returnBean.result.data.user_id);

                                    // An is_new_user of "1" records a registration; any other
                                    // value, including null, records a login.
                                    if (TextUtils.equals(returnBean.result.data.is_new_user, "1")) {
                                        EventUtils.setRegister("mobile", true);

                                    } else {
                                        EventUtils.setLogin("mobile", true);
                                    }

                                    MMKVUserManager.getInstance().setLoginBeans(returnBean.result.data.beans_balance);
                                    MMKVUserManager.getInstance().setLoginState(200);
                                    MMKVUserManager.getInstance().setLoginToken(returnBean.result.data.token);
                                    MMKVUserManager.getInstance().setLoginSex(returnBean.result.data.sex);

                                    LoginEvent loginEvent = new LoginEvent();
                                    loginEvent.is_new_user = returnBean.result.data.is_new_user;
                                    // Posted only after all stored fields are updated, so
                                    // subscribers that read MMKVUserManager see the new user.
                                    EventBus.getDefault().post(loginEvent);

                                    // The offline id is read before it is cleared on the next
                                    // line. If it was empty or matches the new user, the screen
                                    // just closes. Otherwise the home page is opened and the screen closes too.
                                    boolean isOfflineUser = TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), "") || TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), returnBean.result.data.user_id);
                                    MMKVDefaultManager.getInstance().setOfflineUserId("");
                                    if (isOfflineUser){

                                        LoginActivity.this.finish();
                                    }else {
                                        ARouterUtils.toActivity("/home/page");
                                        LoginActivity.this.finish();
                                    }
                                } else {
                                    ToastUtil.showStaticMessage(returnBean.result.status.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        ToastUtil.showStaticMessage(msg);
                    }
                });
            }
        } else if (id == R.id.send_validation_code) {
            // Unlike the login check, this uses the untrimmed text, so a number with surrounding
            // spaces fails here.
            if (TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11) {
                ToastUtil.showStaticMessage("输入的手机号码格式不正确");
                return;
            }
            // Disabled before the request to block repeat taps. It stays disabled through the
            // countdown and is re-enabled only on failure or at the countdown's last tick.
            mSendValidationCode.setEnabled(false);

            PersonCenterService service = RetrofitHelper.getInstance().createService(PersonCenterService.class);
            Map<String, String> params = new HashMap<>();
            params.put(INTENT_PHONE, mInputPhone.getText().toString());
            service.getValidateCode(params)
                    .compose(asyncRequest())
                    .subscribe(new Observer<BaseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Loading starts at subscription and is ended by onComplete or
                            // onError, not by onNext.
                            showLoading("");
                        }

                        @Override
                        public void onNext(BaseResult<String> o) {
                            if (o.result.status.code == 0) {
                                ToastUtil.showMessage("获取验证码成功");

                                startCountDown();
                            } else {
                                ToastUtil.showMessage("获取验证码失败,请稍后再试:" + o.result.status.msg);
                                mSendValidationCode.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // With a null exception or an empty message, only the base text is
                            // shown, with no colon.
                            ToastUtil.showMessage("获取验证码失败,请稍后再试" + (null != e && !TextUtils.isEmpty(e.getMessage()) ? ":" + e.getMessage() : ""));
                            mSendValidationCode.setEnabled(true);
                            dismissLoading();
                        }

                        @Override
                        public void onComplete() {
                            dismissLoading();
                        }
                    });
        }
    }

    private void startCountDown() {
        // Emits 1..60, the first one immediately and then once per second. 60 - aLong gives
        // 59..0, so the button shows "59s" down to "1s". It is re-enabled at the 60th tick, when
        // the value reaches 0. takeUntil stops the ticks once lifeCyclerSubject emits.
        Observable.intervalRange(1L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).takeUntil(lifeCyclerSubject)
                .subscribe(aLong -> updateContDownView((60 - aLong)));
    }


    private void updateContDownView(Long time) {
        // The final tick gives 0.
        if (time <= 0L) {
            mSendValidationCode.setEnabled(true);
            mSendValidationCode.setText("获取验证码");
            return;
        }
        mSendValidationCode.setText(time + "s");
    }

    /**
     * An empty or null phone opens the screen with an empty phone field.
     */
    public static void actionStart(Context context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_PHONE, phone);
        context.startActivity(intent);
    }
}
