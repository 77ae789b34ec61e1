/*
 * Runs Weibo sign-in as a short-lived activity. The static login method debounces calls and
 * launches it, and onCreate installs the SDK and starts authorization. The SDK result comes back
 * through onActivityResult to SelfWbAuthListener, which saves a session-valid token and calls
 * getSinaUserInfo. That method stores the nickname and avatar, then passes the uid and token to
 * BindHelper. The activity stays on EventBus behind a loading dialog until a BindEvent arrives or
 * a cancel, failure or error path finishes it; onDestroy dismisses the dialog and unregisters.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.personal.fastread.doudou.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博登录
 */
public class SinaLogin extends Activity{

    /**
     * Created in startLogin. Until then it is null, which onActivityResult checks for.
     */
    private SsoHandler mSsoHandler;
    /**
     * Static so the 500 ms debounce in login holds across activity instances.
     */
    private static long sClickTime;
    LoadingDialog mLoadingDialog;

    public static void login(Context context){
        // Nothing is launched once a user is already logged in.
        if (MMKVUserManager.getInstance().isUserLogin()) return;
        // Debounce: with the last accepted call at 10000 ms, a call at 10300 gives 300 < 500 and
        // is dropped. A call at 10600 passes and becomes the new reference time.
        if (System.currentTimeMillis()-sClickTime< 500) return;
        sClickTime = System.currentTimeMillis();
        context.startActivity(new Intent(context, SinaLogin.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is installed with the app id, redirect URL and scope from string resources
        // before startLogin creates the SsoHandler.
        WbSdk.install(this,new AuthInfo(this,getString(R.string.sina_app_id),
                getString(R.string.sina_redirect_url),getString(R.string.sina_scope)));
        mLoadingDialog = new LoadingDialog(SinaLogin.this,"正在加载中");
        // Registered before startLogin so that a BindEvent posted during the flow reaches
        // handleBindEvent.
        EventBus.getDefault().register(SinaLogin.this);
        startLogin();
    }


    private void getSinaUserInfo(Oauth2AccessToken token) {
        ThirdService thirdService = RetrofitHelper.getInstance().createService(SinaRetrofit.class, ThirdService.class);
        BaseRequestParams params = new BaseRequestParams();
        Map<String, String> map = new HashMap<>();
        // The Weibo user-info query takes its access_token and uid from the authorized token.
        map.put("access_token", token.getToken());
        map.put("uid", token.getUid());
        // The request runs on the io scheduler and delivers to the main thread, so finish() and
        // the bind call start from the UI thread.
        thirdService.getWbUserInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // string() reads the whole body. An IOException while reading closes the
                    // activity without binding.
                    String strBody = responseBody.string();
                    if (strBody != null) {
                        try {
                            // Malformed JSON only loses the profile fields; binding below still
                            // runs. optString stores an empty string for a missing key.
                            JSONObject jsonObject = new JSONObject(strBody);
                            String nickName = jsonObject.optString("name");
                            String headImg = jsonObject.optString("profile_image_url");
                            StorageUtils.setPreference(Xutils.getContext(), "config", "nick_name", nickName);
                            StorageUtils.setPreference(Xutils.getContext(), "config", "header_img", headImg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The Weibo uid is sent as openid with type "WEIBO". The activity stays
                        // open here and waits for handleBindEvent.
                        BindRequestParams bindRequestParams = new BindRequestParams();
                        bindRequestParams.openid = token.getUid();
                        bindRequestParams.access_token = token.getToken();
                        bindRequestParams.type = "WEIBO";
                        BindHelper.bind(bindRequestParams);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any request failure closes the activity, and onDestroy then removes the dialog.
                finish();
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * ACTIVITY 结果
     *
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null){
            // Passes the Weibo authorization result to the SsoHandler, which reports it to
            // SelfWbAuthListener.
            mSsoHandler.authorizeCallBack(requestCode,resultCode,data);
        }
    }

    //weibo auth listener

    class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Moves to the UI thread before saving the token and starting the profile request.
            // Only a session-valid token is used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (token.isSessionValid()) {
                        // The token is persisted through the SDK's AccessTokenKeeper before the
                        // profile fetch.
                        AccessTokenKeeper.writeAccessToken(SinaLogin.this, token);
                        getSinaUserInfo(token);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            // The user cancelled authorization.
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Shows the SDK's error text, then closes the activity.
            ToastUtil.showMessage(Xutils.getContext(), errorMessage.getErrorMessage());
            finish();
        }
    }


    private void startLogin(){
        // Shown before authorization so it covers the whole wait until the bind result.
        mLoadingDialog.show();
        mSsoHandler = new SsoHandler(SinaLogin.this);
        // The authorization result arrives through onActivityResult, which is why mSsoHandler is
        // kept as a field.
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here as well, because the cancel, failure and error paths only call finish().
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(SinaLogin.this);
    }

    /**
     * Priority 100 places this subscriber ahead of lower-priority MAIN subscribers to BindEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent userInfo){
        // Any BindEvent ends the flow, whatever it contains.
        mLoadingDialog.dismiss();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session and page tracking, keyed by the simple class name; onPause closes the same
        // page.
        MobclickAgent.onResume(this);
        //统计页面
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        //统计页面
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
