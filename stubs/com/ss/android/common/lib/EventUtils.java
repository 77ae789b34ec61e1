// Stand-in for TeaAgent/AppLog (com.ss.android.common.lib): the predefined register/login/purchase events.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

/**
 * Events only reach TeaAgent.onEvent, which at most logs them, unlike AppLog, which uploads them.
 */
public final class EventUtils {

    private EventUtils() {
    }

    public static void setRegister(String method, boolean isSuccess) {
        TeaAgent.onEvent("register", "method=" + method + " success=" + isSuccess);
    }

    public static void setLogin(String method, boolean isSuccess) {
        TeaAgent.onEvent("log_in", "method=" + method + " success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        TeaAgent.onEvent("purchase", "type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
