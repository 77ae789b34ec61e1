/*
 * Receives the result of a WeChat login authorization returned through the SDK and turns it into
 * an account bind request or a failure event. onCreate and onNewIntent hand the incoming intent to
 * the IWXAPI handle, which calls back onResp. A successful auth response carries a code that
 * requestAccessToken exchanges for an access token and openid. requestUserInfo then fetches the
 * nickname and avatar, stores them in preferences and passes openid and nickname to BindHelper.
 * Failures post a BindEvent with code FAILED and finish. The activity is registered on the default
 * EventBus so that any BindEvent or BindInfo posted while it lives also closes it.
 */
package com.renmelio.ksgb.fastread.doudou.wxapi;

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
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.BindHelper;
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
    public static int AUTH_RESP_TYPE = 1;
    /**
     * SDK handle created in onCreate; onNewIntent reuses it, so it must be set before any later
     * intent arrives.
     */
    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must exist before handleIntent, which dispatches the intent's request or
        // response to onReq or onResp on this handler.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), getAppId(this), false);
        wxApi.handleIntent(getIntent(), this);
        // Lets the two handleBindEvent subscribers close this screen when a bind result is posted
        // from anywhere; undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The same resource value identifies the app to the SDK and is sent as appid in the token
     * request.
     */
    public static final String getAppId(Context context){
        return context.getString(R.string.wx_app_id);
    }

    /**
     * Read from string resources and sent as the secret parameter of the token exchange.
     */
    public static final String getAppSecret(Context context){
        return context.getString(R.string.wx_app_secret);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this newest one rather than the
        // launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            // 1: auth response
            case 1:
                // Error code 0 starts the token exchange only for a SendAuth.Resp; a zero code on
                // any other response class posts no event and does not finish.
                if (0 == baseResp.errCode){
                    if (baseResp instanceof SendAuth.Resp) {
                        requestAccessToken(((SendAuth.Resp) baseResp).code);
                    }
                }else if(-2 == baseResp.errCode){
                    BindEvent bindEvent = new BindEvent();
                    bindEvent.code = BindEvent.FAILED;
                    EventBus.getDefault().post(bindEvent);
                    finish();
                }else{
                    onAuthFailed();
                }
                break;
            // 2: send message response
            case 2:
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        break;
                    default:
                        break;
                }
                // A send-message response closes the screen whatever its error code.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Exchanges the auth code for a token. The params object is serialized to JSON and read back
     * into a flat string map for getAccessToken; the request runs on the io scheduler and the
     * response is handled on the main thread.
     */
    private void requestAccessToken(String code){
        RetrofitHelper retrofitHelper = RetrofitHelper.getInstance();
        WxAccessTokenParams params = new WxAccessTokenParams();
        params.appid = getAppId(this);
        params.secret = getAppSecret(this);
        params.code = code;
        params.grant_type = "authorization_code";
        // The map's keys follow how JsonUtils serializes the params fields.
        Map<String, String> map = JsonUtils.jsonStrToMap(params.toJsonStr());
        retrofitHelper
                .createService(WxRetrofit.class, ThirdService.class)
                .getAccessToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        // The Observer is untyped, so the value arrives as Object and is cast to
                        // the ResponseBody the service returns.
                        parseResponse((ResponseBody) value);
                    }

                    public  void parseResponse(ResponseBody value) {
                        try {
                            // Reads the whole body as text; an IOException here ends in
                            // onAuthFailed.
                            String data = value.string();
                            if (data != null) {
                                JSONObject objectParse = null;
                                try {
                                    objectParse = new JSONObject(data);
                                    // openid and access_token are read with getString, which
                                    // throws JSONException when either is absent and so leads to
                                    // onAuthFailed; unionid uses optString, which does not throw
                                    // when it is missing.
                                    String openId = objectParse.getString("openid");
                                    String unionId = objectParse.optString("unionid");
                                    String accessToken = objectParse.getString("access_token");
                                    requestUserInfo(accessToken, openId, unionId);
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
                        // Network or HTTP errors are logged under the wx_login tag, then treated
                        // as an auth failure.
                        Log.d("wx_login", "onError: " + e.getMessage());
                        onAuthFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fetches the user profile with the token and openid from the exchange, again handling the
     * response on the main thread.
     */
    private void requestUserInfo(String accessToken, String openId, String unionId){
        RetrofitHelper retrofitHelper = RetrofitHelper.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openId);
        retrofitHelper
                .createService(WxRetrofit.class, ThirdService.class)
                .getWxUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer(){
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        parseResponse((ResponseBody) value);
                    }

                    public  void parseResponse(ResponseBody value) {
                        try {
                            String data = value.string();
                            if (data != null) {
                                JSONObject objectParse = null;
                                try {
                                    objectParse = new JSONObject(data);
                                    // optString keeps a missing nickname or avatar from failing
                                    // the bind.
                                    String nickName = objectParse.optString("nickname");
                                    String headerImg = objectParse.optString("headimgurl");
                                    // Both values are written to the config preferences before the
                                    // bind call, so they are stored even if binding later fails.
                                    StorageUtils.setPreference(Xutils.getContext(), "config", "nick_name", nickName);
                                    StorageUtils.setPreference(Xutils.getContext(), "config", "header_img", headerImg);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("openid", openId);
                                    map.put("nickname", nickName);
                                    // On this path nothing finishes the activity directly; it
                                    // closes when a BindEvent or BindInfo reaches the subscribers
                                    // below.
                                    BindHelper.bindWxWitdraw(map);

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
                        onAuthFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Shared failure path: toast, FAILED event, then finish.
     */
    private void onAuthFailed() {
        ToastUtil.showMessage(this, "微信授权失败");
        BindEvent bindEvent = new BindEvent();
        bindEvent.code = BindEvent.FAILED;
        // The event also reaches this activity's own subscriber, which calls finish as well.
        EventBus.getDefault().post(bindEvent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to higher-priority subscribers first within the same thread mode, so this
     * one runs before lower-priority listeners of BindInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindInfo bindInfo) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent bindEvent) {
        finish();
    }
}
