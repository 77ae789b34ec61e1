// Stand-in for MobSDK (com.mob): init with the app key and secret, kept for the share SDK.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context sContext;
    private static String sAppKey;
    private static String sAppSecret;

    private MobSDK() {
    }

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
        sAppSecret = appSecret;
    }
}
