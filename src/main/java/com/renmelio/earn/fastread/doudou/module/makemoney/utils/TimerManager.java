/*
 * Counts pages read per user and every ten minutes reports ten minutes of reading if that window's
 * page count is valid. saveReadedPageInfo increments a per-user counter in SharedPreferences. Each
 * timer tick runs upload(), which either clears the counter or uploads, and three minutes after a
 * successful upload asks the server to auto-collect the reward. The timer runs only between
 * start() and stop(), and the counter is the state shared by the reading path and the timer path.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.utils;

import com.renmelio.common.fastread.doudou.common.util.UITaskRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.AutoReceiveBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TimerManager {

    /**
     * 10 * 60 * 1000 = 600,000 ms, used as both the first delay and the period of the upload
     * timer.
     */
    private static final int VALIDE_READ_MINS = 10 * 60 * 1000;


    /**
     * A window counts only if its page count is from MIN_PAGE to MAX_PAGE inclusive: 20 and 120
     * upload, while 19 or 121 are discarded.
     */
    public static final int MIN_PAGE = 20;
    public static final int MAX_PAGE = 120;

    private static final String CONFIG_NAME = "timer_config";
    private static final String KEY_PAGE_COUNT = "page_count";
    private static TimerManager sInstance;
    private boolean mStart;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private SharedPreferences mSharedPreferences;
    private static final int MAX_MIN = 10;
    MakeMoneyPresenter mPresenter;
    /**
     * Read from a boolean resource; when true, progress toasts are shown along the timer and
     * page-count path.
     */
    boolean mSettingConfig = Xutils.getContext().getResources().getBoolean(R.bool.timer_read_setting_config);

    /**
     * Creates the singleton lazily under a class lock, so every caller shares one timer and one
     * counter.
     */
    public static TimerManager getInstance() {
        synchronized (TimerManager.class) {
            if (sInstance == null) {
                sInstance = new TimerManager();
            }
        }
        return sInstance;
    }

    private TimerManager() {
        mPresenter = new MakeMoneyPresenter(null);
        mSharedPreferences = Xutils.getContext().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        mTimer = new Timer(CONFIG_NAME, true);
        mTimerTask = new UploadTimerTask(this);
    }


    final void upload() {
        // The key is page_count#<userId>, so each user has a separate counter; a missing key reads
        // as 0.
        int page = mSharedPreferences.getInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), 0);
        if (MMKVUserManager.getInstance().getLoginState() != 200 || page < MIN_PAGE || page > MAX_PAGE) {
            // 未登录或页数无效时，将本地阅读计数清除
            if (mSettingConfig) {
                final int page2 = page;
                UITaskRunner.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showStaticMessage("当前的阅读页数:" + page2 + "无效的十分钟阅读记录,此时不会上报后台，这个十分钟是无效的！！！！");
                    }
                });
            }
            reset();
            return;
        }

        if (mSettingConfig) {
            UITaskRunner.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showStaticMessage("开始上报数据，当前读的页数在20-120之间！！！！！！");
                }
            });
        }
        UITaskRunner.getHandler().post(() -> {
            mPresenter.uploadReadTime(MAX_MIN, new INetCommCallback<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    if (response) {
                        // Only a successful upload clears the counter. On error the count is kept
                        // and keeps growing into the next window, where a total past 120 is
                        // discarded.
                        reset();
                        TaskEvent updateEvent = new TaskEvent();
                        EventBus.getDefault().post(updateEvent);

                        if (mSettingConfig) {
                            ToastUtil.showStaticMessage("上报给后台有效的十分钟数据！！！！！！");
                        }
                        // 3分钟后自动领取
                        UITaskRunner.getHandler().postDelayed(() -> mPresenter.autoReceive(new INetCommCallback<AutoReceiveBean>() {
                            @Override
                            public void onResponse(AutoReceiveBean response) {
                                // No toast for an empty amount or a numeric zero: "0" returns here
                                // and "15" shows a toast with 15. A non-digit value such as "1.5"
                                // skips the zero check and is shown as is.
                                if (TextUtils.isEmpty(response.beans)) {
                                    return;
                                }
                                if (TextUtils.isDigitsOnly(response.beans)) {
                                    if (Integer.parseInt(response.beans) == 0) {
                                        return;
                                    }
                                }
                                ToastUtil.showStaticMessage(response.beans + "金豆已到账");
                                TaskEvent updateEvent = new TaskEvent();
                                EventBus.getDefault().post(updateEvent);
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }
                        }), TimeUnit.MINUTES.toMillis(3));
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    if (mSettingConfig) {
                        ToastUtil.showStaticMessage("10分钟到了，上报数据失败！！！！！！");
                    }
                }
            });
        });

    }

    public void saveReadedPageInfo() {
        int pageCount = mSharedPreferences.getInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), 0);
        // Pre-increment means the value stored and compared below is the new count, so the toast
        // fires exactly when the 20th page is recorded.
        mSharedPreferences.edit().putInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), ++pageCount).apply();
        //判断是否达到20屏
        if (pageCount == MIN_PAGE) {
            if (mSettingConfig) {
                ToastUtil.showStaticMessage("当前阅读了20屏");
            }
        }
    }

    public void reset() {
        mSharedPreferences.edit().putInt(KEY_PAGE_COUNT + "#" + UserUtils.getUserId(), 0).apply();
    }

    public void start() {
        // Prevents scheduling the same TimerTask twice, which java.util.Timer rejects with an
        // exception.
        if (mStart) {
            return;
        }

        // The first upload check runs ten minutes after start(), then every ten minutes.
        mTimer.schedule(mTimerTask, VALIDE_READ_MINS, VALIDE_READ_MINS);
        mStart = true;
        if (mSettingConfig) {
            ToastUtil.showStaticMessage("进入阅读页计时");
        }
    }

    public void stop() {
        // cancel() ends this Timer for good, so a fresh Timer and task are prepared for the next
        // start() call.
        mTimer.cancel();
        mTimer = new Timer(CONFIG_NAME, true);
        mTimerTask = new UploadTimerTask(this);
        mStart = false;
    }
}
