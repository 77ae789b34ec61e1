// Stand-in for the Huawei verifier (com.llew.huawei.verifier): on Huawei phones the real library lifts the
// system's limit on registered broadcast receivers for the app. This host is no Huawei phone, so there is
// nothing to change.
package com.llew.huawei.verifier;

import android.content.Context;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Context context) {
    }
}
