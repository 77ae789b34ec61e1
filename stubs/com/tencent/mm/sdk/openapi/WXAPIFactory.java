// Stand-in for the old WeChat SDK (com.tencent.mm.sdk). There is no WeChat app here, so the API
// answers as WeChat would, by starting the app's own <package>.wxapi activity with the answer:
// - isWXAppInstalled() is true, so the app's sign-in and pay flows go on to those activities;
// - a SendAuth.Req answers OK with a newly made authorisation code (and the request's state), to
//   WXEntryActivity;
// - a PayReq answers unpaid: errCode -2 (cancelled by the user), to WXPayEntryActivity.
// handleIntent reads such an answer back out of the activity's intent and calls onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * The checkSignature flag is ignored here. In the WeChat SDK it chooses whether the signature
     * of the installed WeChat app is checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context, appId);
    }

    private static final class StandInApi implements IWXAPI {
        private static final String TAG = "WXAPI";
        private static final String EXTRA_TYPE = "_wxapi_resp_type";
        private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
        private static final String EXTRA_ERR_STR = "_wxapi_resp_errstr";
        private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";
        private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
        private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
        private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only the new id is kept, and true is always returned. The WeChat SDK instead
            // registers the app with the installed WeChat.
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            String activity;
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_TYPE, 1);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                activity = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                answer.putExtra(EXTRA_TYPE, 5);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                answer.putExtra(EXTRA_ERR_STR, "用户取消支付");
                answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                activity = ".wxapi.WXPayEntryActivity";
            } else {
                // Any other request, such as a share through SendMessageToWX.Req, is refused with
                // false here. The WeChat SDK hands such requests to WeChat.
                Log.w(TAG, "unsupported request " + req.getClass().getName());
                return false;
            }
            answer.setClassName(context.getPackageName(), context.getPackageName() + activity);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(answer);
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot start " + answer.getComponent(), e);
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
