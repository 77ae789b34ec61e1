// Stand-in for QQ connect (com.tencent.connect): the QQ profile of the signed-in user. Answers on
// the main thread with a nickname made from the openid and no picture (figureurl_qq_2 empty), or
// with an error when the session is not valid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!token.isSessionValid()) {
                listener.onError(new UiError(100030, "session invalid", null));
                return;
            }
            JSONObject info = new JSONObject();
            try {
                info.put("ret", 0);
                String openId = token.getOpenId();
                info.put("nickname", "QQ用户" + openId.substring(0, Math.min(6, openId.length())));
                info.put("figureurl_qq_2", "");
                info.put("figureurl_2", "");
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return;
            }
            listener.onComplete(info);
        });
    }
}
