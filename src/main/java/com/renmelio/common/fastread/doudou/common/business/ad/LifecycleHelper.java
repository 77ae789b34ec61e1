/*
 * Decides whether to show a hot-start splash ad when the user comes back after leaving with the
 * home key. A broadcast receiver, registered per activity except the splash page, records a home
 * press and its time. The next onActivityResumed checks those values against a 90-second interval
 * and the ad config, then clears them. The dialog is dismissed on stop or destroy.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.ad.dialog.AdHotSplashDialog;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;

import java.util.concurrent.TimeUnit;

public class LifecycleHelper {
    /**
     * Static, so a home press seen by one activity's receiver is visible to whichever activity
     * resumes next.
     */
    private static boolean isClickHome;
    private static boolean isRecentApps;
    private static long mLastADTime;
    private long mADInterval = 90 * 1000;
    private AdHotSplashDialog mDialog;

    public void onActivityCreated(Activity activity) {
        // The splash page gets no receiver; onActivityDestroyed applies the same check, so
        // registration and unregistration stay paired.
        if (!TextUtils.equals("splash_page", ActivityMgr.getInstance().getActivityTag(activity))) {
            try {
                activity.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityResumed(final Activity activity) {
        // Needs a recorded home press, a nonzero timestamp, more than 90000 ms elapsed and an ad
        // config. For example, home at time T and resume at T+100 s gives 100000 > 90000, so the
        // ad shows.
        boolean showAd = isClickHome && canShowAD() && mLastADTime > 0 && existTimeSplashAd();
        Log.e("evan", "mLastADTime：" + mLastADTime
                + "   isClickHome：" + isClickHome
                + "   canShowAD：" + canShowAD());
        if (showAd) {
            // Runs 200 ms later on the main thread and checks again that the activity is still
            // alive, since it may be finishing by then.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (activity != null && !activity.isFinishing()) {
                    mDialog = new AdHotSplashDialog(activity);
                    mDialog.show();
                }
            }, 200, TimeUnit.MILLISECONDS);
        }
        // Cleared on every resume, so one home press triggers at most one check.
        isClickHome = false;
        mLastADTime = 0;
        isRecentApps = false;
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
        // Set on each pause and cleared on resume; while it is set, a home press does not refresh
        // the timestamp.
        isRecentApps = true;
    }

    public void onActivityStopped(Activity activity) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void onActivitySaveInstanceState(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity != null && !TextUtils.equals("splash_page", ActivityMgr.getInstance().getActivityTag(activity))) {
            try {
                activity.unregisterReceiver(mHomeKeyEventReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    isClickHome = true;
                    // The time is only recorded while isRecentApps is false; otherwise mLastADTime
                    // keeps its earlier value.
                    if (!isRecentApps) {
                        mLastADTime = System.currentTimeMillis();
                    }
                }
            }
        }
    };

    private boolean canShowAD() {
        return System.currentTimeMillis() - mLastADTime > mADInterval;
    }

    private boolean existTimeSplashAd() {
        return ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_SPACE_TIME_SPLASH)) != null;
    }
}
