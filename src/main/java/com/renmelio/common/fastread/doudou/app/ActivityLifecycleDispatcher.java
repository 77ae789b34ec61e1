/*
 * Fans each activity lifecycle callback out to an optional LifecycleHelper while keeping
 * ActivityMgr's registry in step. Activities are added there on create and removed on destroy. On
 * every resume outside the splash page, it asks ConfigService to register by device whenever no
 * user id is stored. Resume and pause are also reported to TeaAgent, after the helper has run.
 */
package com.renmelio.common.fastread.doudou.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.versioncheck.VersionUpdateManager;
import com.ss.android.common.applog.TeaAgent;

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Null when the no-argument constructor is used, which is why every callback checks it before
     * forwarding.
     */
    private LifecycleHelper helper;

    public ActivityLifecycleDispatcher() {
    }

    public ActivityLifecycleDispatcher(LifecycleHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityMgr.getInstance().addActivity(activity);
        if (helper != null){
            helper.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (helper != null){
            helper.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The tag comes from ActivityMgr, which received this activity in onActivityCreated;
        // matching "splash_page" keeps the splash screen from ever triggering registration.
        String activityTag = ActivityMgr.getInstance().getActivityTag(activity);

        boolean identifyMark = TextUtils.equals(activityTag, "splash_page");
        // 用户未登录 && 非闪屏页
        if (TextUtils.isEmpty(UserUtils.getUserId())&&!identifyMark){
            //自动注册登录
            if (ARouter.getInstance().navigation(ConfigService.class) != null){
                // navigation is called twice, once to check that a ConfigService is registered and
                // once to use it; this runs again on every later resume until a user id is stored.
                ARouter.getInstance().navigation(ConfigService.class).registerIdByDevice();
            }

        }

        if (helper != null){
            helper.onActivityResumed(activity);
        }

        TeaAgent.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (helper != null){
            helper.onActivityPaused(activity);
        }

        TeaAgent.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (helper != null){
            helper.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (helper != null){
            helper.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the activity that listens for the update is destroyed.
        if (activity instanceof VersionUpdateManager.IVersionUpdate) {
            VersionUpdateManager.getInstance().clearReference();
        }
        if (helper != null){
            helper.onActivityDestroyed(activity);
        }
        // Removal comes after the helper call, mirroring onActivityCreated where the activity is
        // added before the helper sees it.
        ActivityMgr.getInstance().removeActivity(activity);
    }
}
