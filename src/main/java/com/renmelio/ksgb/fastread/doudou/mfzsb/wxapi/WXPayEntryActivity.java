/*
 * Receives WeChat payment results from the SDK, republishes each payment response as a
 * PayActionEvent on EventBus, and closes.
 */
package com.renmelio.ksgb.fastread.doudou.mfzsb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent;
import com.renmelio.ksgb.fastread.doudou.mfzsb.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the login entry, this uses the activity context and the overload without a
        // signature flag.
        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wx_app_id));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The event is built for every response but posted only for a non-null response of type 5.
        // A null or any other type posts nothing and leaves the activity open.
        PayActionEvent event = new PayActionEvent();
        event.payment = 1;
        // 5: pay response
        if (resp != null && resp.getType() == 5) {
            // isSuccess is true only for errCode 0. Subscribers also get the raw SDK code and
            // message copied below.
            if (resp.errCode == 0) {
                event.isSuccess = true;
            } else {
                event.isSuccess = false;
            }
            event.errCode = resp.errCode;
            event.errDesc = resp.errStr;
            EventBus.getDefault().post(event);
            finish();
        }
    }
    
}
