/*
 * Runs the launch splash screen: it asks for runtime permissions, then either loads a splash ad
 * into a container or schedules a delayed jump, and in every path ends by routing to the home page
 * and finishing itself. Ad events arrive through the SplashAdListener callbacks, and delayed jumps
 * arrive through the WeakHandler as message 1 in handleMsg. The isResumed flag is shared by the
 * lifecycle methods and the ad-close path, so a close that happens while the page is paused turns
 * into a jump on the next resume. onDestroy releases the ad timer, the native ad and any pending
 * handler messages.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.util.UITaskRunner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hz.yl.b.mian.XMain;
import com.inmobi.ads.InMobiNative;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.OSUtils;
import com.renmelio.common.fastread.doudou.common.util.PermissionHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.home.fastread.doudou.R;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class AdSplashActivity extends Activity implements SplashAdListener, WeakHandler.IHandler {
    public static int splashTimeoutSeconds = 9;
    private ViewGroup splashContainer;
    private TextView skipView;
    private ImageView splashHolderView;
    /**
     * Acts as a pending-jump handshake. onPause clears it and onResume sets it. If an ad closes
     * while the page is paused, jumpWhenReady only sets it to true, and the following onResume
     * sees true and navigates.
     */
    public boolean isResumed = false;
    private Timer adTimer;
    private PermissionHelper permissionHelper;
    ImageView logoView;
    private boolean isLaunched = false;
    /**
     * Messages posted here come back to handleMsg, because this activity is the handler's
     * IHandler.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is set on the decor view before super.onCreate. Both lookups are null-checked,
        // so a missing window just skips the tag.
        if (null != getWindow() && null != getWindow().getDecorView()){
            getWindow().getDecorView().setTag("splash_page");
        }
        super.onCreate(savedInstanceState);
        // When another activity already roots this task, a second splash would stack on top of it,
        // so this one closes before it inflates any views.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start_layout);
        logoView = findViewById(R.id.app_logo);
        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        splashHolderView = findViewById(R.id.splash_holder);

        showLogo();
        adjustLogoHeight();
        requestPermissions();
        // Skip goes straight to the same navigation as a finished ad, with no ad-state check.
        skipView.setOnClickListener(this::onSkipClicked);
        Utils.chechNotch(this);
    }

    private void onSkipClicked(View view) {
        jumpToMain();
    }

    private void loadSplashAd() {
        //如果网络不可用则稍后跳转到首页
        if (!NetUtils.isNetworkAvailable(this)) {
            scheduleJump();
            return;
        }
        String id = UserUtils.getUserId();
        if (!TextUtils.isEmpty(id)) {
            ADConfigs.updateAdConfig();
            if (ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_SPLASH)) == null) {
                scheduleJump();
            } else {
                AdUtils.fetchAdUtil(this, splashContainer, skipView, ADConfigBean.POSITION_SPLASH, 0, 0, this);
            }
        }else {
            scheduleJump();
        }
    }
    private void initTeaAgent()  {
        String process = Utils.getProcessName(Xutils.getContext(), android.os.Process.myPid());
        // The agent is initialised only when the current process name equals the package name,
        // which is the main process. It also takes the numeric app id parsed from a string
        // resource, so a non-numeric value throws NumberFormatException.
        if(getPackageName().equals(process)){//判断是否在主进程，设置手机唯一标识
            Log.i("","");
            TeaAgent.init(TeaConfigBuilder.create(Xutils.getContext()).
                    setAid(Integer.parseInt(getString(R.string.toutiao_app_id))).
                    setAppName(getString(R.string.toutiao_app_name)).
                    setChannel(UserUtils.getChannelId()).
                    createTeaConfig());
            TeaAgent.setDebug(true);
            String id = UserUtils.getUserId();
            if (!TextUtils.isEmpty(id)){
                TeaAgent.setUserUniqueID(id);
            }
        }
    }
    private void scheduleJump() {
        // onDestroy sets handler to null, so after destruction this call does nothing.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 2500);
        }
    }

    private void jumpToMain() {
        finishAndNavigate();
    }

    private void finishAndNavigate() {
        navigateToHome(AdSplashActivity.this);
        // The transition override must run before finish(). The home route is started first, so
        // this activity leaves as the new one slides in.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    long lastTickMillis = 0;

    @Override
    public void onADTick(long millisUntilFinished) {
        // Shows the remaining time rounded to whole seconds, for example 4600 ms becomes 4.6 and
        // then 5.
        skipView.setText(String.format(getString(R.string.ad_click_to_skip), Math.round(millisUntilFinished / 1000f)));
        // lastTickMillis is stored only on the first tick and never refreshed, so skip turns on
        // once the countdown is more than 800 ms past that first tick. For example, a first tick
        // of 5000 and a later tick of 4100 give a gap of 900, which enables skip.
        if (lastTickMillis == 0) {
            lastTickMillis = millisUntilFinished;
        } else {
            if (lastTickMillis - millisUntilFinished > 800) {
                skipView.setEnabled(true);
            }
        }

    }

    @Override
    public void onFastADClosed(Timer timer) {
        // The timer is kept only so that onDestroy can cancel it.
        adTimer = timer;
    }

    @Override
    public void isShowSkipView(boolean b) {

    }

    @Override
    public void onAdLoadSucceeded(View view) {
        // INVISIBLE hides the placeholder but keeps its layout space, while onSplashHolder(false)
        // uses GONE and frees that space.
        splashHolderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSplashHolder(boolean isShow) {
        if (isShow) {
            splashHolderView.setVisibility(View.VISIBLE);
        } else {
            splashHolderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoadFailed() {
        jumpToMain();
    }

    @Override
    public void onADClosed() {
        jumpWhenReady();
    }

    @Override
    public void onBackAd(Object object) {
        // Only an InMobiNative object is kept, so it can be destroyed in onDestroy. Any other type
        // is ignored.
        if (object instanceof InMobiNative) {
            nativeAd = (InMobiNative) object;
        }
    }

    @Override
    public void onJump(boolean jump) {
        // The flag is applied 500 ms later on the main thread, not straight away. A resume or
        // ad close inside that window can be overwritten by this value.
        UITaskRunner.getHandler().postDelayed(() -> setResumed(jump), TimeUnit.MILLISECONDS.toMillis(500));
    }

    private void setResumed(boolean resumed) {
        isResumed = resumed;
    }

    private void jumpWhenReady() {
        // If the page is in the foreground, it jumps right away. Otherwise it marks the jump as
        // pending, and onResume carries it out.
        if (isResumed) {
            jumpToMain();
        } else {
            isResumed = true;
        }
    }

    /**
     * Runs only once permissions are settled: it starts analytics, sets the ad SDK key, and then
     * decides whether to load an ad. ConfigService is fetched through the router and called only
     * when the router returns an instance.
     */
    private void initAfterPermissions() {
        initTeaAgent();
        XMain.getInstance().setAppKey(Xutils.getContext().getApplicationContext(),getString(R.string.ad_luomi_app_key));
        loadSplashAd();
        if (com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ConfigService.class) != null){
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ConfigService.class).registerIdByDevice();
        }
    }

    private void requestPermissions() {
        // Below API 23, permissions are granted at install time, so the ad flow starts at once and
        // permissionHelper stays unset.
        if (Build.VERSION.SDK_INT < 23) {
            initAfterPermissions();
            return;
        }
        permissionHelper = new PermissionHelper(AdSplashActivity.this);
        permissionHelper.setPermissionModels(new PermissionHelper.PermissionModel[]{
                new PermissionHelper.PermissionModel("电话", Manifest.permission.READ_PHONE_STATE, "我们需要读取手机信息的权限来标识您的身份", 18),
                new PermissionHelper.PermissionModel("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", 19),
                new PermissionHelper.PermissionModel("定位", Manifest.permission.ACCESS_FINE_LOCATION, "允许获取手机的定位权限，才可以正常的打开应用", 20)
        });
        permissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
            @Override
            public void onApplyOnPermission(int requestCode) {}

            @Override
            public void onAfterApplyAllPermission() {
                // On MIUI, phone-state access is checked again after the standard request. If it
                // is still refused, the user must either open the app settings or quit, and
                // initAfterPermissions is not called on that path.
                if (OSUtils.isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !OSUtils.isMIUReadPhoneStateAuthorized(AdSplashActivity.this)) {
                    new AlertDialog.Builder(AdSplashActivity.this)
                            .setMessage("打开应用程序需要电话、定位和存储空间权限，方便标识身份和存储用戶数据，请进入设置页面授予权限。")
                            .setPositiveButton("确定", (dialog, which) -> openAppSettings(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> exitApp(dialog, which))
                            .show();
                } else {
                    initAfterPermissions();
                }
            }

            private void openAppSettings(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                try {
                    // Request code 0 sends the return from the settings page to onActivityResult,
                    // which hands it back to permissionHelper.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    finish();
                }
            }

            private void exitApp(DialogInterface dialog, int which) {
                finish();
            }
        });
        permissionHelper.applyPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the helper, which then calls onAfterApplyAllPermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    static public void navigateToHome(Context context) {
        // The context argument is not used; the route path alone picks the destination.
        ARouterUtils.toActivity("/home/page");
    }

    @Override
    public void handleMsg(Message msg) {
        // The only message code this class sends is 1, from scheduleJump.
        if (msg.what == 1) {
            jumpToMain();
        }
    }

    /**
     * Back is consumed here, so the user cannot leave the splash page except through skip or a
     * jump.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashContainer = null;
        skipView = null;
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (handler != null) {
            // Removing all messages stops a pending delayed jump from firing after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    InMobiNative nativeAd;

    private void adjustLogoHeight() {
        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        // The logo height comes from a dimension resource and overrides the layout's value.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.px_335);
        logoView.setLayoutParams(layoutParams);
    }

    private void showLogo() {
        logoView.setImageResource(R.mipmap.ic_splash_logo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // isResumed being true here means an ad closed while the page was paused, so the page
        // navigates now instead of waiting.
        if (isResumed) {
            jumpWhenReady();
        }
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so an ad close during this time is held until the next resume.
        isResumed = false;
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onAdClicked() {
    }
}
