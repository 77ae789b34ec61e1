// Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk). There is no Weibo app here:
// authorize() answers on the main thread, as Weibo would, with a newly made uid and access token
// valid for 30 days, for the app's own flow; without WbSdk.install it fails. authorizeCallBack
// has nothing to deliver (the answer does not come through an activity result).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
    private static final long VALID_MILLIS = 30L * 24 * 3600 * 1000;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (WbSdk.getAuthInfo() == null) {
                listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk.install 未调用"));
                return;
            }
            String uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
            String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
            listener.onSuccess(new Oauth2AccessToken(uid, token, System.currentTimeMillis() + VALID_MILLIS));
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
