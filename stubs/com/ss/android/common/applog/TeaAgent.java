// Stand-in for TeaAgent/AppLog (com.ss.android.common.applog): the analytics agent. There is no analytics
// server here, so each event is written to the log (tag "TeaAgent") once the agent is initialised.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public final class TeaAgent {
    private static final String TAG = "TeaAgent";

    private static TeaConfig sConfig;
    private static boolean sDebug;
    private static String sUserUniqueId;

    private TeaAgent() {
    }

    public static void init(TeaConfig config) {
        sConfig = config;
        Log.i(TAG, "init aid=" + config.aid + " app=" + config.appName + " channel=" + config.channel);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
        onEvent("user_unique_id", id);
    }

    public static void onResume(Context context) {
        onEvent("page_start", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        onEvent("page_end", context.getClass().getSimpleName());
    }

    /** Records one event; used by the EventUtils helpers. */
    public static void onEvent(String event, String params) {
        if (sConfig == null) {
            return;
        }
        if (sDebug) {
            Log.d(TAG, event + " " + params + " user=" + sUserUniqueId);
        }
    }
}
