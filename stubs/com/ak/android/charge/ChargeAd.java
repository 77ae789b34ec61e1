// Stand-in for 360 Charge ads (com.ak.android.charge): SDK init with the app id.
package com.ak.android.charge;

import android.content.Context;

public final class ChargeAd {
    private static Context sContext;
    private static String sAppId;

    private ChargeAd() {
    }

    /** The flags (personalised ads, read the android id) change nothing in the stand-in. */
    public static void initSdk(Context context, String appId, boolean personalized, boolean readAndroidId) {
        sContext = context.getApplicationContext();
        sAppId = appId;
    }
}
