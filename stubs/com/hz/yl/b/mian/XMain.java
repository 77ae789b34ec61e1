// Stand-in for Luomi ads (com.hz.yl.b.mian): the SDK singleton that takes the app key.
package com.hz.yl.b.mian;

import android.content.Context;

public final class XMain {
    private static final XMain INSTANCE = new XMain();

    private Context context;
    private String appKey;

    private XMain() {
    }

    public static XMain getInstance() {
        return INSTANCE;
    }

    public void setAppKey(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }
}
