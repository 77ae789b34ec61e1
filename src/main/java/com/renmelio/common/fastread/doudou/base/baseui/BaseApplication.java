package com.renmelio.common.fastread.doudou.base.baseui;

import android.support.multidex.MultiDexApplication;

import com.renmelio.common.fastread.doudou.app.Xutils;

/**
 * Application of a module built on its own. It runs the same set-up as the app's Xutils.
 */
public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Xutils.init(this);
    }
}
