// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): SDK entry, init and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager sManager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        sManager = new TTAdManager(context.getApplicationContext());
        return sManager;
    }

    /** The manager of the last init, or null before init. */
    public static synchronized TTAdManager getAdManager() {
        return sManager;
    }
}
