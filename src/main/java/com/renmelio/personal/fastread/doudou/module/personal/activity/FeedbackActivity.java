/*
 * Collects feedback text and an optional contact, then posts them with the device model and app
 * version code through PersonCenterService.submitFeedback. onCreate wires the submit button, a
 * common-problems link, and a title-bar text view that opens MyFeedbackActivity for a result. Any
 * RESULT_OK that comes back from there also closes this page. submit validates locally before
 * showing a non-cancelable loading dialog, and the response callbacks dismiss it, finishing the
 * page only on success. Lifecycle hooks hide the soft keyboard and pair analytics page-start and
 * page-end calls.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
    描述：意见反馈
    已废弃
 */
@Deprecated
@Route(path = "/personal/feedback")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    EditText mEditInfo;
    EditText mEditContact;
    Button mSubmit;
    TextView mMyFeedBack;
    /**
     * Made non-cancelable in onCreate, so the user cannot dismiss it while submit's request runs;
     * only onNext or onError closes it.
     */
    LoadingDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        setTitle("意见与反馈");
        mEditInfo = findViewById(R.id.edit_info);
        mEditContact = findViewById(R.id.edit_contact);
        mDialog = new LoadingDialog(this,"正在提交中");
        mSubmit = findViewById(R.id.submit);
        mDialog.setCancelable(false);
        mSubmit.setOnClickListener(this);
        findViewById(R.id.tv_common_problems).setOnClickListener(this);
        TextView textView = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText("我的反馈");
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(15);
        addRightView(textView, params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is not checked in onActivityResult, so any RESULT_OK from the
                // feedback list finishes this page as well.
                startActivityForResult(new Intent(FeedbackActivity.this, MyFeedbackActivity.class), 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_common_problems) {
            Intent intent = new Intent();
            intent.setClass(this, FrequentlyAskedQuestionsActivity.class);
            // An empty category lists the questions of every category.
            intent.putExtra(FrequentlyAskedQuestionsActivity.DATA_CATEGORY_ID, "");
            startActivity(intent);
        } else if (id == R.id.submit) {
            submit();
        }
    }

    @Override
    protected void initStatusbar() {
        try {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.keyboardEnable(true);
            mImmersionBar.init();
            // Dark status-bar icons are turned on only where the library reports support, with a
            // second init() to apply them.
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true)
                        .init();
            }
        }catch (Exception e){
            // Exceptions from the status-bar library are only logged, so the title margin below is
            // still applied.
            e.printStackTrace();
        }
        int h = DisplayUtils.getStatusBarHeight(this);
        // The cast requires mTitle to sit in a LinearLayout; the title is pushed down by the
        // status bar height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        layoutParams.topMargin = h;
        mTitle.setLayoutParams(layoutParams);
    }

    /**
     * 提交反馈内容
     */
    private void submit() {
        // The content is not trimmed before the check, so only truly empty text is rejected here;
        // the contact may be empty.
        if(TextUtils.isEmpty(mEditInfo.getText().toString())){
            ToastUtil.showMessage(this,"内容不能为空");
            return;
        }

        // Connectivity is checked before the dialog is shown, so no dialog is left open when
        // offline.
        if(!NetUtils.isNetworkAvailable(this)){
            ToastUtil.showMessage(this,getString(R.string.standard_net_tip));
            return;
        }
        mDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("content", mEditInfo.getText().toString());
        params.put("contact", mEditContact.getText().toString().trim());
        params.put("phone_type", Build.MODEL);
        // The integer version code is sent as its decimal string.
        params.put("app_version", String.valueOf(Utils.getVersionCode(this)));

        // asyncRequest() comes from BaseActivity. Only onNext and onError act here; onSubscribe
        // keeps no Disposable.
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .submitFeedback(params)
                .compose(asyncRequest())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                       // Any emitted response body counts as success; its content is not
                       // inspected.
                       ToastUtil.showMessage(FeedbackActivity.this,"反馈提交成功!");
                       mDialog.dismiss();
                       finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The page stays open after a failure, so the typed text remains and the
                        // user can submit again.
                        mDialog.dismiss();
                        ToastUtil.showMessage(FeedbackActivity.this,"提交失败！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Starts the page with no extras.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.hideSoftKeyboard(mEditInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd call in onPause, both keyed by the simple class name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both input fields release the keyboard before the page leaves the foreground.
        Utils.hideSoftKeyboard(mEditInfo);
        Utils.hideSoftKeyboard(mEditContact);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code or the returned data.
        if(resultCode == Activity.RESULT_OK){
            finish();
        }
    }


}
