/*
 * Process-wide singleton that, once started, checks every 20 seconds whether the server still
 * accepts the local login token. start schedules the check on a daemon Timer only once. cancel
 * stops it and builds a fresh Timer and task so start can run again. Each tick moves to the main
 * thread and, if a user is logged in, calls changeSSOLogin. When the returned token is empty or
 * differs, the user is logged out locally and a LoginEvent is posted. An empty token then shows a
 * re-login toast, and a differing one opens the single-sign-on page unless it is already open.
 */
package com.renmelio.personal.fastread.doudou.module.login.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.module.login.bean.SSOLoginStatusBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SSOManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SSOManager sManager;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * The first polling task, kept so every replacement made by cancel runs the same check body.
     */
    private TimerTask mBaseTask;
    private static final int MAX_MIN = 1;
    /**
     * Timer periods are in milliseconds, so 20000 means one check every 20 seconds.
     */
    private static final int VALIDE_CHECK_MINS = 20000;
    private boolean mStart;
    PersonCenterService mCenterService;

    private SSOManager() {
        mCenterService = RetrofitHelper.getInstance().createService(PersonCenterService.class);
        // The daemon thread does not keep the process alive.
        mTimer = new Timer("sso", true);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts to the main thread; the login check and the
                // subscription happen there.
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    if (MMKVUserManager.getInstance().isUserLogin())
                        mCenterService.changeSSOLogin()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<SSOLoginStatusBean>() {
                                    @Override
                                    @SuppressLint("ApplySharedPref")
                                    public void onResponse(BaseResult<SSOLoginStatusBean> response, SSOLoginStatusBean data, Disposable d) {
                                        String loginToken = MMKVUserManager.getInstance().getLoginToken();
                                        // Only a non-null response with status code 0 is acted on.
                                        if (response != null && response.result.status.code == 0) {
                                            // token为空或与本地不同时，会更换登录状态
                                            if (TextUtils.isEmpty(data.token) || !TextUtils.equals(data.token, loginToken)) {
                                                // Order matters: the current user id is saved as the
                                                // offline id before it is overwritten with the
                                                // device user id. Then the login state is set to 0
                                                // and LoginEvent is posted.
                                                MMKVDefaultManager.getInstance().setOfflineUserId(UserUtils.getUserId());
                                                // Null-checked because ARouter may find no
                                                // ActivateService provider.
                                                if (ARouter.getInstance().navigation(ActivateService.class) != null){
                                                    ARouter.getInstance().navigation(ActivateService.class).clearQueue();
                                                }
                                                MMKVUserManager.getInstance().setLoginState(0);
                                                UserUtils.saveUserId(MMKVDefaultManager.getInstance().getDeviceUserId());
                                                LoginEvent loginEvent = new LoginEvent();
                                                EventBus.getDefault().post(loginEvent);
                                            }
                                            // Example: server "" gives logout and a toast; server
                                            // "b" with local "a" gives logout and the
                                            // "/login/sso_" page; "a" against "a" does nothing.
                                            if (TextUtils.isEmpty(data.token)) {
                                                Log.d("SSOManager", "token过期，请重新登录");
                                                ToastUtil.showStaticMessage("数据升级完毕，请重新登录。");
                                            } else {
                                                // 已在单点登录页时不再重复打开
                                                if (!TextUtils.equals(data.token, loginToken)) {
                                                    // Checked on every 20-second tick so that a second
                                                    // sign-on page is not stacked on one already open.
                                                    if (ActivityMgr.getInstance().existPageByTag("sso_login_page"))
                                                        return;
                                                    ARouterUtils.toActivity("/login/sso_");
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        super.onError(code, msg);
                                    }

                                });
                });

            }
        };
    }

    public static SSOManager getInstance() {
        if (sManager == null) {
            synchronized (SSOManager.class) {
                if (sManager == null) {
                    sManager = new SSOManager();
                }
            }
        }
        return sManager;
    }

    public void start() {
        // Repeat calls are ignored until cancel resets mStart.
        if (mStart) {
            return;
        }
        // First check after 1200 ms, then every 20000 ms.
        mTimer.schedule(mTimerTask, 1200, VALIDE_CHECK_MINS);
        mStart = true;
    }

    public void cancel() {
        mTimerTask.cancel();
        mTimer.cancel();
        // A cancelled Timer or TimerTask cannot be scheduled again, so fresh ones are made for start().
        if (mBaseTask == null) {
            // Captured only on the first cancel, so each later replacement wraps the original task
            // and not an earlier wrapper.
            mBaseTask = mTimerTask;
        }
        final TimerTask base = mBaseTask;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                base.run();
            }
        };
        mTimer = new Timer("sso", true);
        // Lets start schedule the new task on the new timer.
        mStart = false;
    }
}
