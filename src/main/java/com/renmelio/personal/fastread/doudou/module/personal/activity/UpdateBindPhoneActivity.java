/*
 * Lets the user bind a new phone number with an SMS code. The send button checks for an
 * 11-character number, requests a code for it, and runs the same 60-step countdown as the security
 * check page. Confirm checks the number again, along with a four-character code, then calls
 * PersonCenterPresenter.changePhone. On status 0 it saves the number under a per-user preference
 * key, posts TaskEvent and BindEvent, and returns the number as the phone extra with RESULT_OK,
 * which SecurityCheckActivity forwards to its own caller.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserInfo;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
    描述：修改绑定手机号页面
 */
@Route(path = "/personal/update_bind_phone")
@SuppressLint("SetTextI18n")
public class UpdateBindPhoneActivity extends BaseActivity implements View.OnClickListener{

    TextView mSendCheckcode;
    EditText mInputPhone;
    EditText mCode;

    /**
     * Given the base class's lifecycle subject, the same subject that stops the countdown.
     */
    PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bindphone);
        mSendCheckcode = findViewById(R.id.send_checkcode);
        mInputPhone = findViewById(R.id.input_phone);
        mCode = findViewById(R.id.invited_code);
        DisplayUtils.setOnClickListener(this, this, R.id.send_checkcode, R.id.sure_update);
        mTitle.setTitle("更换手机号码");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_checkcode) {

                // Only the length is checked: any 11 characters pass. The text is read from the
                // field at each use and never stored.
                if(TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11){
                    ToastUtil.showMessage("输入的手机号码格式不正确");
                    return;
                }

                // Locked before the request so one tap sends one request; it is unlocked on
                // failure or when the countdown reaches 0.
                mSendCheckcode.setEnabled(false);
                PersonCenterService service = RetrofitHelper.getInstance().createService(PersonCenterService.class);
                Map<String, String> params = new HashMap<>();
                params.put("phone", mInputPhone.getText().toString());
                service.getValidateCode(params).compose(asyncRequest()).subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Loading is closed by onError or onComplete, not by onNext.
                        showLoading("");
                    }

                    @Override
                    public void onNext(BaseResult<String> value) {
                        // Status 0 starts the countdown. Any other status shows the server message
                        // and unlocks the button at once.
                        if (value.result.status.code == 0) {
                            ToastUtil.showMessage("获取验证码成功");
                            startCountDown();
                        } else {
                            ToastUtil.showMessage("获取验证码失败,请稍后再试:" + value.result.status.msg);
                            mSendCheckcode.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception message is added only when it is non-empty.
                        ToastUtil.showMessage("获取验证码失败,请稍后再试" + (e != null && !TextUtils.isEmpty(e.getMessage()) ? ":" + e.getMessage() : ""));
                        mSendCheckcode.setEnabled(true);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });
        } else if (id == R.id.sure_update) {

                // The number is checked again because the field may have been edited after the
                // code was sent.
                if(TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11){
                    ToastUtil.showMessage("输入的手机号码格式不正确");
                    return;
                }

                // Same four-character rule as the security check page.
                if(TextUtils.isEmpty(mCode.getText().toString()) || mCode.getText().toString().length() != 4){
                    ToastUtil.showMessage("输入的验证码格式不正确");
                    return;
                }

                showLoading("");
                mPresenter.changePhone(mInputPhone.getText().toString(), mCode.getText().toString(), new INetCommCallback<BaseResult<List<UserInfo>>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> bean) {

                        dismissLoading();
                        // A null body or result only closes the loading view.
                        if(bean != null && bean.result != null){
                            if(bean.result.status.code == 0){
                                // The key is the fixed prefix plus the current user id in the
                                // config preference file, so each account keeps its own number.
                                StorageUtils.setPreference(UpdateBindPhoneActivity.this, "config", "user_bind_phone" + UserUtils.getUserId(), mInputPhone.getText().toString()); // 保存绑定的手机号
                                // TaskEvent marks the bind-phone task; BindEvent then carries the
                                // new number with the SUCCESS code.
                                EventBus.getDefault().post(new TaskEvent(TaskEvent.BIND_PHONE));
                                BindEvent event = new BindEvent();
                                event.code = BindEvent.SUCCESS;
                                event.data = mInputPhone.getText().toString(); // 绑定手机
                                EventBus.getDefault().post(event);
                                // 通知上一个页面所有相关页面销毁掉
                                Intent intent = new Intent();
                                // SecurityCheckActivity needs this extra: it forwards the result
                                // only when the data intent is non-null.
                                intent.putExtra("phone", mInputPhone.getText().toString());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }else{
                                // A non-zero status keeps the page open with the server's message,
                                // so the user can correct the input and confirm again.
                                ToastUtil.showMessage(bean.result.status.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A network or server error keeps the page open and shows the error
                        // message.
                        dismissLoading();
                        ToastUtil.showMessage(msg);
                    }
                });
        }

    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // This emits 1 through 60, one per second, starting with no delay. The display shows "59s"
        // down to "1s". It resets the button at 0.
        Observable.intervalRange(1L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe((Consumer<Long>) aLong -> updateContDownView(60 - aLong));
    }

    private void updateContDownView(Long aLong) {
        // The last value, 0, lands here.
        if (aLong <= 0) {
            mSendCheckcode.setEnabled(true);
            mSendCheckcode.setText("获取验证码");
        } else {
            // e.g. a remaining count of 1 shows as 1s.
            mSendCheckcode.setText(aLong + "s");
        }
    }
}
