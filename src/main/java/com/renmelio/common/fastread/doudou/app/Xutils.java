/*
 * Application class that sets up the app's third-party SDKs and shared static state. onCreate
 * hands itself to init, which returns at once outside the app's own process as judged by
 * Utils.isCurApp. Otherwise init stores the static context, registers the lifecycle dispatcher,
 * then starts push, analytics, crash reporting, leak detection, MMKV and ARouter in that order. Ad
 * SDKs start lazily through initAd, guarded by static flags. getServerConfig serves key=value
 * pairs read once from the config.properties asset and cached in a static map.
 */
package com.renmelio.common.fastread.doudou.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;
import cn.jpush.android.api.JPushInterface;

import com.ak.android.charge.ChargeAd;
import com.ak.torch.shell.TorchAd;
import com.alibaba.android.arouter.launcher.ARouter;
import com.getkeepsafe.relinker.ReLinker;
import com.inmobi.sdk.InMobiSdk;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.CrashHandler;
import com.renmelio.common.fastread.doudou.common.util.LocationUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Xutils extends MultiDexApplication {
    /**
     * Set by init or setContext; getServerConfig returns an empty string while it is null, and
     * initAd needs it through getContext.
     */
    public static Context sContext;
    /**
     * Filled lazily by getServerConfig; stays null if the asset could not be opened.
     */
    private static Map<String, String> sConfig;
    /**
     * Set once the first load attempt finishes, successful or not, so the file is never read a
     * second time.
     */
    private static boolean sInitConfig;
    /**
     * These flags make initAd initialize each ad SDK at most once per process; each is set only
     * after its SDK call returns.
     */
    private static boolean isInit360;
    private static boolean isInitInMobi;

    @Override
    @TargetApi(14)
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * Only platforms 5 and 6 have setup here; any other value falls through the switch and does
     * nothing.
     */
    public static void initAd(int adPlatform){
        switch (adPlatform){
            case 5:
                if (!isInit360){
                    TorchAd.initSdk(getContext().getApplicationContext(), false, false);
                    isInit360 = true;
                }
                break;
            case 6:
                if (!isInitInMobi){
                    InMobiSdk.init(getContext().getApplicationContext(), sContext.getString(R.string.ad_inmobi_account_id));
                    // Any login sex other than "1", including an empty value, is reported as
                    // female.
                    if (MMKVUserManager.getInstance().getLoginSex().equals("1")){
                        InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                    } else {
                        InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                    }
                    // Location is optional: when LocationUtils returns null, InMobi is initialized
                    // without it.
                    Location location = LocationUtils.getLocation(getContext().getApplicationContext());
                    if (location != null) {
                        Log.i("Location", "Latitude:  " + location.getLatitude() + "Longitude: " + location.getLongitude());
                        InMobiSdk.setLocation(location);
                    }
                    isInitInMobi = true;
                }
                break;
        }
    }

    /**
     * Unlike initAd there is no guard flag, so each call invokes ChargeAd.initSdk again with the
     * given appId.
     */
    public static void init360ChargeSDK(String appId){
        ChargeAd.initSdk(getContext().getApplicationContext(), appId,
                // 是否打开个性化开关
                false,
                // 是否需要获取android id
                false);
    }

    /**
     * Starts JPush, then configures Umeng analytics with the key from resources and the origin
     * channel id from UserUtils.
     */
    private static void jpushInit(Application application) {
        Log.e("test", "start");
        JPushInterface.setDebugMode(false);
        JPushInterface.init(application);
        JPushInterface.getRegistrationID(application);

        Log.e("test", "umeng");
        // Umeng SDK methods open invoke event recording provides StatisticsActivity manually
        MobclickAgent.openActivityDurationTrack(false);
        Log.e("test", "umeng open");
        //Turn Crash Capture if it is not turned off when the collection is captured by default, no matter what process starts
        MobclickAgent.setCatchUncaughtExceptions(true);
        Log.e("test", "umeng catch");
        final String umengAppKey = application.getResources().getString(R.string.umeng_app_key);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(application, umengAppKey, UserUtils.getOriginChannelId());
        MobclickAgent.startWithConfigure(config);
        Log.e("test", "key:" + umengAppKey + " Origin:" + UserUtils.getOriginChannelId());
    }

    /**
     * The app's CrashHandler is installed before Bugly. The Bugly server URL comes from the
     * BUGLY_URL entry in config.properties, so init must set sContext before this runs, or the URL
     * is an empty string.
     */
    private static void crashHandlerInit(Application application) {
        //Exception grasp, upload log
        CrashHandler.getInstance().init(application);
        CrashReport.setServerUrl(getServerConfig("BUGLY_URL"));
        CrashReport.initCrashReport(application, application.getString(R.string.bugly_app_id), false);
    }

    private static void initBlockCanary(Application application) {
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideImageLoader.trimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(this);
    }

    public static void init(Application application) {
        // In any other process sContext stays unset unless setContext is called, so
        // getServerConfig returns an empty string for every key there.
        if (!Utils.isCurApp(application)) {
            return;
        }

        sContext = application;

        BGASwipeBackHelper.init(application, null);
        // The dispatcher is registered before ARouter.init runs, but its ARouter lookup happens
        // only from onActivityResumed.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher(new LifecycleHelper()));
        jpushInit(application);
        crashHandlerInit(application);
        // 内存泄漏分析工具
        if (!LeakCanary.isInAnalyzerProcess(application)) {
            LeakCanary.install(application);
        }

        initWrapMMKV(application);

        initARouter(application);
    }

    private static void initARouter(Application application) {
        ARouter.init(application); // 尽可能早，推荐在Application中初始化
    }

    private static void initWrapMMKV(Context context) {
        // On API 19 and below, a native load failure with the default loader is retried with
        // ReLinker as MMKV's library loader; newer devices use the default loader only.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                initMMKV(context, null);
            } catch (UnsatisfiedLinkError error) {
                initMMKV(context, libName -> ReLinker.loadLibrary(context, libName));
            }
        } else {
            initMMKV(context, null);
        }
    }

    /**
     * MMKV data goes under files/mmkv. If resolving the files directory throws
     * NullPointerException, it falls back to the cache directory, or to the system root directory
     * when the cache directory is null.
     */
    private static void initMMKV(Context context, MMKV.LibLoader libLoader) {
        try {
            MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", libLoader);
        } catch (NullPointerException ex) {
            File fileDir = context.getCacheDir();
            String dir = fileDir != null ? fileDir.toString() : Environment.getRootDirectory().toString();
            MMKV.initialize(dir + "/mmkv", libLoader);
        }
    }

    public Xutils() {
    }

    public static void setContext(Application app) {
        sContext = app;
    }

    /**
     * Synchronized so the one-time load and cache are built by a single thread. Example: the line
     * "BUGLY_URL=x" is stored as BUGLY_URL -> x, while lines with no "=" or nothing after it are
     * skipped. If the file loaded but gave no entries, later calls hit the sInitConfig check and
     * return an empty string. A key absent from a filled cache returns null.
     */
    public static synchronized String getServerConfig(String propertiesName) {
        if (sContext == null) {
            return "";
        }
        //缓存中有，直接返回
        if (sConfig != null && sConfig.size() > 0) {
            return sConfig.get(propertiesName);
        }

        if (sInitConfig) {
            return "";
        }

        String fileName = "config.properties";
        InputStream inputStream = null;
        try {
            inputStream = sContext.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // The map is created before any line is read, so a read error midway leaves the
            // entries parsed so far in the cache.
            sConfig = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] strArray = line.split("=");
                if (strArray != null && strArray.length > 1) {
                    sConfig.put(strArray[0], strArray[1]);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            // Set in finally so a missing or unreadable asset is attempted only once.
            sInitConfig = true;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }

        if (sConfig != null) {
            return sConfig.get(propertiesName);
        } else {
            return "";
        }
    }
}
