// Stand-in for QQ connect (com.tencent.tauth). There is no QQ app here: login() answers on the
// main thread, as QQ would, with a newly made openid and access token (expires_in 7776000 s) for
// the app's own flow; the app stores them with setOpenId/setAccessToken. onActivityResultData has
// nothing to deliver (the answer does not come through an activity result) and returns false.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {
    private static Tencent sInstance;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.token.getAppId().equals(appId)) {
            sInstance = new Tencent(appId);
        }
        return sInstance;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject answer = new JSONObject();
            try {
                answer.put("ret", 0);
                answer.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
                answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
                answer.put("expires_in", "7776000");
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return;
            }
            listener.onComplete(answer);
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }
}
