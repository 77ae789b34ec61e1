// Stand-in for Walle (com.meituan.android.walle): reads the package's channel. Real Walle reads it from the
// APK signing block; there is no APK on this host, so the stand-in reads the <application> meta-data
// "WALLE_CHANNEL" of the manifest, and answers null when there is none.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class WalleChannelReader {
    private static final String META_CHANNEL = "WALLE_CHANNEL";

    private WalleChannelReader() {
    }

    public static ChannelInfo getChannelInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object channel = info.metaData.get(META_CHANNEL);
            if (channel == null || TextUtils.isEmpty(channel.toString())) {
                return null;
            }
            return new ChannelInfo(channel.toString());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
