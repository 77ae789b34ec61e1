/*
 * Supplies the user, device, push-registration and channel ids, each cached in a static field and
 * backed by the "config" preferences file. Each getter checks the cache first, then the stored
 * value, and only then asks the system or computes a value, usually storing the result. saveUserId
 * writes storage and the cache together, then resets MMKV and passes the id to TeaAgent. The
 * Xutils context must be ready before this class loads, because the preferences handle is opened
 * during static initialization.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.ss.android.common.applog.TeaAgent;

public class UserUtils {

    static String sUserId;
    static String sDeviceId;
    static String sRegistrationID;
    static String sChannelId;
    /**
     * Reads the file named "config", the same name that StorageUtils is given for writes.
     */
    static SharedPreferences sSharePreferences = Xutils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);

    public static String getUserId(Context mContext) {
        if (!TextUtils.isEmpty(sUserId)) {
            return sUserId;
        }
        String userId = sSharePreferences.getString("user_id", "");
        // A stored id that is non-empty but not all digits yields an empty string and is not
        // cached, so isLogin reports logged out.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isDigitsOnly(userId)){
            return "";
        }
        sUserId = userId;
        return sUserId;
    }

    public static String getUserId() {
        return getUserId(Xutils.getContext());
    }

    public static void saveUserId(Context mContext, String mUserId) {

        // Storing comes before the cache update so that storage and cache agree, and MMKV and
        // TeaAgent are updated afterwards with the new id.
        StorageUtils.setPreference(mContext, "config", "user_id", mUserId);
        sUserId = mUserId;
        MMKVUserManager.reSetMMKV();
        TeaAgent.setUserUniqueID(mUserId);
    }

    public static void saveUserId(String mUserId) {

        saveUserId(Xutils.getContext(), mUserId);
    }

    public static String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        // Lookup order is cache, stored register_device_id, telephony id, pseudo id, ANDROID_ID
        // and then the Wi-Fi MAC, and the chosen value is stored for later calls.
        String localDeviceId = sSharePreferences.getString("register_device_id", "");
        if (!TextUtils.isEmpty(localDeviceId)) {
            sDeviceId = localDeviceId;
            return sDeviceId;
        }
        TelephonyManager telephonyManager = (TelephonyManager) Xutils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the pseudo id is returned unstored and uncached, so it is
        // recomputed on every call.
        if (ActivityCompat.checkSelfPermission(Xutils.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getPseudo();
        }
        String deviceId = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getPseudo();
        } else {
            // Only a real telephony id is cached here, while fallback values are stored and reach
            // the cache through the stored-value branch on the next call.
            sDeviceId = deviceId;
        }
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = getPseudo();
            } catch (Exception e) {
                deviceId = "";
            }
        }
        // ANDROID_ID and then the Wi-Fi MAC are tried only while the id is still empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.System.getString(Xutils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            WifiManager wm = (WifiManager) Xutils.getContext().getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();
        }
        StorageUtils.setPreference(Xutils.getContext(), "config", "register_device_id", deviceId);
        return deviceId ;
    }

    public static String getMacAddr() {
        WifiManager wm = (WifiManager) Xutils.getContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the MAC from the current Wi-Fi connection on every call, without caching.
        return wm.getConnectionInfo().getMacAddress();
    }

    public static String getJpushRegistrationId() {
        if (!TextUtils.isEmpty(sRegistrationID)) {
            return sRegistrationID;
        }

        // The live JPush id is preferred and cached. If it is empty, the id stored under
        // jpush_reg_id is used, and an empty result sends the next call back to JPush.
        String jpushId = JPushInterface.getRegistrationID(Xutils.getContext());
        sRegistrationID = jpushId;
        if (TextUtils.isEmpty(sRegistrationID)) {
            sRegistrationID = StorageUtils.getPreference(Xutils.getContext(), "config",
                    "jpush_reg_id", "");
        }

        return sRegistrationID;
    }

    public static boolean isLogin() {

        // Logged in means the stored user id is non-empty and all digits.
        return !TextUtils.isEmpty(getUserId());
    }

    public static String getChannelId() {
        if (!TextUtils.isEmpty(sChannelId)) {
            return sChannelId;
        }

        String channelId = sSharePreferences.getString("channel_id", "");
        if (!TextUtils.isEmpty(channelId)) {
            sChannelId = channelId;
            return sChannelId;
        }

        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(Xutils.getContext());
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getChannel())) {
            // Only the part after the last underscore is kept, so "store_1024" yields "1024",
            // which is cached and stored. A channel with no underscore falls through to
            // default_channel_id, which is cached but not stored.
            int channelIndex = channelInfo.getChannel().lastIndexOf("_");
            if (channelIndex > -1) {
                channelId = channelInfo.getChannel().substring(channelIndex + 1);
                sChannelId = channelId;
                StorageUtils.setPreference(Xutils.getContext(), "config", "channel_id", channelId, true);
            }
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = Xutils.getContext().getResources().getString(R.string.default_channel_id);
        }
        sChannelId = channelId;
        return sChannelId;
    }

    public static String getOriginChannelId() {

        // Unlike getChannelId, this keeps the full Walle channel string under origin_channel_id
        // and skips the static cache, and the default resource it may return is not stored.
        String channelId = sSharePreferences.getString("origin_channel_id", "");
        if (!TextUtils.isEmpty(channelId)) {

            return channelId;
        }

        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(Xutils.getContext());
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getChannel())) {

            sSharePreferences.edit().putString("origin_channel_id",channelInfo.getChannel()).apply();
            return channelInfo.getChannel();
        }

        return Xutils.getContext().getResources().getString(R.string.default_channel_id);
    }

    private static String getPseudo() {

        String arToken = Settings.System.getString(Xutils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Joins a fixed prefix, each Build field's length mod 10, the ANDROID_ID and the serial,
        // then hashes the result with MD5, so the same device gives the same value. For example, a
        // BRAND of "google" adds 6.
        String buffer = ("35:" +
                Build.BOARD.length() % 10 + ":" +
                Build.BRAND.length() % 10 + ":" +
                Build.CPU_ABI.length() % 10 + ":" +
                Build.DEVICE.length() % 10 + ":" +
                Build.DISPLAY.length() % 10 + ":" +
                Build.HOST.length() % 10 + ":" +
                Build.ID.length() % 10 + ":" +
                Build.MANUFACTURER.length() % 10 + ":" +
                Build.MODEL.length() % 10 + ":" +
                Build.PRODUCT.length() % 10 + ":" +
                Build.TAGS.length() % 10 + ":" +
                Build.TYPE.length() % 10 + ":" +
                Build.USER.length() % 10 + ":" +
                arToken + Build.SERIAL);

        return MD5Util.md5(buffer);
    }
}
