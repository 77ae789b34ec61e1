/*
 * Verifies the current bound phone before letting the user change it. The phone arrives in the
 * phone extra and is shown masked. The send button requests an SMS code for it and disables
 * itself, and a 60-step countdown re-enables it. Next checks a four-character code through
 * PersonCenterPresenter.checkPhone and, on status 0, opens the update-bind-phone page for a
 * result. A RESULT_OK with data from that page is passed back to this page's caller, and this page
 * closes.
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
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserInfo;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
    描述：安全验证页面
 */
@Route(path = "/personal/security_check")
@SuppressLint("SetTextI18n")
public class SecurityCheckActivity extends BaseActivity implements View.OnClickListener{

    TextView mBindPhone;
    TextView mSendCheckcode;
    EditText mCode;

    /**
     * Built at field initialization with the base class's lifecycle subject, the same subject the
     * countdown stops on through takeUntil.
     */
    PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);

    /**
     * Stays null when the extra is missing; it is used unchanged for both the code request and the
     * check.
     */
    String mPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_check);
        mBindPhone = findViewById(R.id.bind_phone);
        mSendCheckcode = findViewById(R.id.send_checkcode);
        mCode = findViewById(R.id.invited_code);
        DisplayUtils.setOnClickListener(this, this, R.id.send_checkcode, R.id.next);
        Intent intent = getIntent();
        if(intent != null){
            mPhone = intent.getStringExtra("phone");
            mBindPhone.setText("发送短信验证码至"+ Utils.securityShowPhone(mPhone));
        }
        mTitle.setTitle("安全验证");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_checkcode) {

                // Disabled before the request so repeated taps cannot send twice; it is re-enabled
                // on failure or by the countdown.
                mSendCheckcode.setEnabled(false);
                PersonCenterService service = RetrofitHelper.getInstance().createService(PersonCenterService.class);
                Map<String, String> params = new HashMap<>();
                params.put("phone", mPhone);
                service.getValidateCode(params).compose(asyncRequest()).subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Loading is shown on subscribe and closed by onError or onComplete, not
                        // by onNext.
                        showLoading("");
                    }

                    @Override
                    public void onNext(BaseResult<String> value) {
                        // Status code 0 means the code was sent. Any other code shows the server
                        // message and unlocks the button with no countdown.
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
                        // The exception message is appended after a colon only when it is present.
                        ToastUtil.showMessage("获取验证码失败,请稍后再试" + (e != null && !TextUtils.isEmpty(e.getMessage()) ? ":" + e.getMessage() : ""));
                        mSendCheckcode.setEnabled(true);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });

                // This runs as soon as the request is started, not when it answers.
                String charTip = mBindPhone.getText().toString();

                mBindPhone.setText(charTip.replace("发送短信验证码至", "短信验证码已发送至"));
        } else if (id == R.id.next) {

                // Exactly four characters pass; the code does not check that they are digits.
                if(TextUtils.isEmpty(mCode.getText().toString()) || mCode.getText().toString().length() != 4){
                    ToastUtil.showMessage("输入的验证码格式不正确");
                    return;
                }

                showLoading("");
                mPresenter.checkPhone(mPhone, mCode.getText().toString(), new INetCommCallback<BaseResult<List<UserInfo>>>() {
                    @Override
                    public void onResponse(BaseResult<List<UserInfo>> bean) {

                        dismissLoading();
                        // A null body or result only closes the loading view and shows no message.
                        if(bean != null && bean.result != null){
                            if(bean.result.status.code == 0){
                               // Request code 200 is not checked in onActivityResult, which acts
                               // on the result code and data alone.
                               ARouterUtils.toActivityForResult(SecurityCheckActivity.this, "/personal/update_bind_phone", 200);
                            }else{
                                ToastUtil.showMessage(bean.result.status.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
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
        // This emits 1 through 60, one per second, starting with no delay. The display shows 60
        // minus the value: "59s" down to "1s", then the last value, 0, resets the button about
        // 59 seconds in.
        Observable.intervalRange(1L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe((Consumer<Long>) aLong -> updateContDownView(60 - aLong));
    }

    private void updateContDownView(Long aLong) {
        // Only the last value, 0, reaches this branch, so the reset happens once.
        if (aLong <= 0) {
            mSendCheckcode.setEnabled(true);
            mSendCheckcode.setText("获取验证码");
        } else {
            // The remaining seconds are shown, e.g. 59 shows as 59s.
            mSendCheckcode.setText(aLong + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data must be non-null; the intent carrying the new phone is forwarded unchanged to
        // whoever opened this page.
        if(resultCode == Activity.RESULT_OK && data != null){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
