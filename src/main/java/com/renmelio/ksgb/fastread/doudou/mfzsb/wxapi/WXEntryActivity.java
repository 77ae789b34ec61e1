/*
 * Handles the WeChat SDK callback for a login authorization and turns it into an account bind. A
 * successful auth response carries a code, which requestAccessToken trades for an access token and
 * openid. requestUserInfo then fetches the profile, saves nickname and avatar to preferences and
 * passes the account to BindHelper, choosing the sign-in or withdraw bind by the static flag. Each
 * failure along the way posts a failed BindEvent and closes the screen. The activity stays on
 * EventBus from onCreate to onDestroy and closes itself when any BindInfo or BindEvent arrives.
 */
package com.renmelio.ksgb.fastread.doudou.mfzsb.wxapi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.ksgb.fastread.doudou.mfzsb.R;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindHelper;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindRequestParams;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.ThirdService;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxAccessTokenParams;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxRetrofit;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Static, so a value chosen before authorization persists across instances until changed. It
     * is read only when the profile response arrives: 1 selects the sign-in bind and any other
     * value selects the withdraw bind.
     */
    public static int flag = 1;

    /**
     * Created in onCreate and reused by onNewIntent; handleIntent on it dispatches the SDK result
     * to onReq or onResp below.
     */
    IWXAPI api;

    /**
     * The app id and secret both come from string resources, so they are fixed per build. The id
     * is used for the SDK, and both go into the token request.
     */
    public static final String getWxAppId(Context context)
    {
        return context.getString(R.string.wx_app_id);
    }
    public static final String getWxAppSecret(Context context)
    {
        return context.getString(R.string.wx_app_secret);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), getWxAppId(this), false);
        api.handleIntent(getIntent(), this);
        // Lets the BindInfo and BindEvent subscribers at the bottom close this screen once a bind
        // finishes; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent, which is then
        // dispatched through the existing api object.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Only type 1 carrying a SendAuth.Resp starts the login chain. Type 2 just closes the
        // screen whatever its errCode, and any other type leaves it open.
        switch (resp.getType()) {
            case 1:
                // errCode 0 is success. The -2 branch closes without the toast that onAuthFailed
                // shows, and every other code goes through onAuthFailed.
                if (resp.errCode == 0) {
                    if (resp instanceof SendAuth.Resp) {
                        requestAccessToken(((SendAuth.Resp) resp).code);
                    }
                } else if (-2 == resp.errCode) {
                    // 用户拒绝授权
                    BindEvent event = new BindEvent();
                    event.code = BindEvent.FAILED;
                    EventBus.getDefault().post(event);
                    finish();
                }else
                {
                    onAuthFailed();
                }
                break;
            case 2:
                if (resp.errCode != 0) {
                    int errCode = resp.errCode;
                }
                finish();
                break;
        }
    }

    /**
     * Trades the one-time auth code for a token. The params object is serialized to JSON and
     * flattened into a string map for the query. The call runs on the io scheduler and its
     * callbacks on the main thread, where the toast and finish in onAuthFailed can run.
     */
    private void requestAccessToken(String code) {
        RetrofitHelper retrofitHelper = RetrofitHelper.getInstance();
        WxAccessTokenParams params = new WxAccessTokenParams();
        params.appid = getWxAppId(this);
        params.secret = getWxAppSecret(this);
        params.code = code;
        params.grant_type = "authorization_code";
        Map<String, String> map = JsonUtils.jsonStrToMap(params.toJsonStr());
        retrofitHelper.createService(WxRetrofit.class, ThirdService.class).getAccessToken(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                handleAccessTokenResponse(value);
            }

            public void handleAccessTokenResponse(ResponseBody responseBody) {
                try {
                    // string() reads the whole body; a read failure lands in the IOException
                    // handler and reports auth failure.
                    String responseStr = responseBody.string();
                    if (responseStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseStr);
                            // getString throws when openid or access_token is absent, for example
                            // when the reply is an error object instead of a token, so such
                            // replies end in onAuthFailed. unionid is optional and becomes an
                            // empty string when missing.
                            String openid = jsonObj.getString("openid");
                            String unionid = jsonObj.optString("unionid");
                            String accessToken = jsonObj.getString("access_token");
                            requestUserInfo(accessToken, openid, unionid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAuthFailed();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onAuthFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors from the token call are logged and treated like a failed authorization.
                Log.d("WXEntry", "onError: " + e.getMessage());
                onAuthFailed();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Fetches the profile with the token and openid, using the same io/main-thread split as the
     * token request. On success this path does not finish the activity; it stays open until the
     * bind result arrives as a BindInfo or BindEvent.
     */
    private void requestUserInfo(String accessToken, String openId, String unionId) {
        RetrofitHelper retrofitHelper = RetrofitHelper.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openId);
        retrofitHelper.createService(WxRetrofit.class, ThirdService.class).getWxUserInfo(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                handleUserInfoResponse(value);
            }

            public void handleUserInfoResponse(ResponseBody responseBody) {
                try {
                    String responseStr = responseBody.string();
                    if (responseStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseStr);
                            // optString turns missing profile fields into empty strings, so the
                            // stored nick_name and header_img may be empty but never cause a
                            // failure.
                            String nickname = jsonObj.optString("nickname");
                            String headimgurl = jsonObj.optString("headimgurl");
                            StorageUtils.setPreference(Xutils.getContext(), "config", "nick_name", nickname);
                            StorageUtils.setPreference(Xutils.getContext(), "config", "header_img", headimgurl);
                            // This map is used only by the withdraw bind; the sign-in bind sends
                            // the access token instead of the nickname.
                            Map<String, String> map = new HashMap<>();
                            map.put("openid", openId);
                            map.put("nickname", nickname);
                            // flag 1: WxLogin.login (sign in), 2: WxLogin.bindWithdraw (withdraw account)
                            if (flag == 1) {
                                BindRequestParams bindRequestParams = new BindRequestParams();
                                bindRequestParams.openid = openId;
                                bindRequestParams.access_token = accessToken;
                                bindRequestParams.type = "WEIXIN";
                                BindHelper.bind(bindRequestParams);
                            } else {
                            BindHelper.bindWxWitdraw(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onAuthFailed();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onAuthFailed();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any error on the profile call ends as a failed authorization.
                onAuthFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Common failure exit: shows a toast, posts a failed BindEvent for whoever started the login,
     * and closes. The post also reaches this activity's own BindEvent subscriber, which calls
     * finish as well.
     */
    private void onAuthFailed() {
        ToastUtil.showMessage(this, "微信授权失败");
        BindEvent event = new BindEvent();
        event.code = BindEvent.FAILED;
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Priority 100 delivers these ahead of lower-priority main-thread subscribers. Both overloads
     * only close the screen, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindInfo event) {
        finish();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent event) {
        finish();
    }
}
