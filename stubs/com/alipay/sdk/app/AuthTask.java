// Stand-in for the Alipay SDK (com.alipay.sdk.app): there is no Alipay here, so authV2 answers
// as a granted sign-in: resultStatus 9000 and a result string with result_code 200, a newly made
// auth_code and alipay_open_id / user_id, plus the app_id and target_id of the request, for the
// app's own flow. Blocks like the real call; run it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Random random = new Random();
        String authCode = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        String openId = "20" + UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        String userId = "2088" + String.format(Locale.US, "%012d", (long) (random.nextDouble() * 1e12));
        String result = "success=true&result_code=200"
                + "&app_id=" + param(authInfo, "app_id")
                + "&auth_code=" + authCode
                + "&scope=kuaijie"
                + "&alipay_open_id=" + openId
                + "&user_id=" + userId
                + "&target_id=" + param(authInfo, "target_id");
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "9000");
        answer.put("result", result);
        answer.put("memo", "处理成功");
        return answer;
    }

    /** value of key=... in an &-separated string, as it stands there; "" when absent */
    private static String param(String info, String key) {
        if (info == null) {
            return "";
        }
        for (String pair : info.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }
}
