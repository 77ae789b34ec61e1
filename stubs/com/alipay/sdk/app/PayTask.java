// Stand-in for the Alipay SDK (com.alipay.sdk.app): there is no Alipay here, so every payment
// answers unpaid: resultStatus 6001 (cancelled by the user), in the result-string form
// "resultStatus={..};memo={..};result={..}". Blocks like the real call; run it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
