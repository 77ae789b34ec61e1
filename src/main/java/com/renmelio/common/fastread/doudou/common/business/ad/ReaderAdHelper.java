/*
 * Tracks reading time and, once a server threshold is reached, shows a dialog offering a rewarded
 * video ad. Reading time is measured from startTime and added to a persisted total in MMKV. The
 * threshold and an auto-play flag come from a "#"-separated server string. The video plays when
 * the user taps, when an optional 6-second Timer fires, or after a 3-step countdown driven by
 * WeakHandler if the ad has not loaded yet.
 */
package com.renmelio.common.fastread.doudou.common.business.ad;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.inmobi.ads.InMobiInterstitial;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.ad.dialog.ReaderAdDialog;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.StringUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 阅读视频广告
 */

public class ReaderAdHelper implements ReaderAdDialog.ReaderAdListener, WeakHandler.IHandler {
    /**
     * Holds whatever object the ad fetch returns; playAd only knows how to show InMobi and Toutiao
     * full-screen types.
     */
    private Object mRewardVideoAd = null;
    private int mTime = 3;
    private static final int MSG_GO_MAIN = 1;
    private Activity mActivity;
    private WeakHandler mHandler = new WeakHandler(this);
    private ReaderAdDialog mDialog;
    private TextView mOkay;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private static final long RESET_TIME = 0;
    private long startTime;
    private boolean mIsFirstFetchAd = false;

    public boolean mIsStop = false;

    public ReaderAdHelper(Activity activity) {
        mActivity = activity;
    }


    /**
     * Resets the start time only when mIsStop has been set by the caller.
     */
    public void restartReadTime(){
        if(mIsStop){
            startReadTime();
        }
    }

    public void startReadTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since startTime to the stored total, so separate reading sessions add up.
     */
    public void countReadTime() {
        long endTime = System.currentTimeMillis();
        long readTime =
                StringUtils.getDistanceTime(startTime, endTime);
        long historyTime = MMKVDefaultManager.getInstance().getReadTime();

        MMKVDefaultManager.getInstance().saveReadTime(readTime + historyTime);
    }

    public void showAdDialog() {
        // Continues only when getNetConnectType returns 0.
        if (NetUtils.getNetConnectType(Xutils.getContext()) != 0) {
            return;
        }

        // The first call never shows the dialog; it only sets the flag, and so does any call while
        // the ad position has no config.
        if (ADConfigs.showAD(String.valueOf(ADConfigBean.POSITION_READER_DIALOG_VIDEO)) == null || !mIsFirstFetchAd) {
            //首次调用只做标记，不弹广告
            mIsFirstFetchAd = true;
            return;
        }

        // A value with no "#" splits into one element and is skipped; index 0 is the threshold and
        // index 1 the auto-play flag.
        String[] serverReadTimes = MMKVDefaultManager.getInstance().getServerReadTime().split("#");
        if (serverReadTimes.length <= 1) {
            return;
        }
        long readTime =
                StringUtils.getDistanceTime(startTime, System.currentTimeMillis());
        long historyTime = MMKVDefaultManager.getInstance().getReadTime();
        Log.d("evan", "serverTime: " + serverReadTimes[0] + "   readTime: " + readTime
                + "    historyTime: " + historyTime + "   startTime: " + startTime);

        // Example: a threshold of 30, a session of 10 and a stored 25 gives 35 ≥ 30, so the ad is
        // fetched and the dialog shown.
        if (Long.parseLong(serverReadTimes[0]) <= readTime + historyTime) {
            loadAd();
            mDialog = ReaderAdDialog.show(mActivity, serverReadTimes[0], serverReadTimes[1]);
            if (mDialog != null) {
                mDialog.setReadAdListener(this);
            }

            if (TextUtils.equals(serverReadTimes[1], "1")) {//开启6秒自动播放
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.d("evan", "6秒自动播放广告");
                        playVideo();
                    }
                };
                // A daemon Timer runs its task on a background thread, which is why playVideo
                // posts its UI work through runOnUiThread.
                mTimer = new Timer(true);
                mTimer.schedule(mTimerTask, 6 * 1000);
            }
        }
    }

    @Override
    public void playAdVideo(TextView okay) {
        mOkay = okay;
        mOkay.setEnabled(false);
        playVideo();
    }

    private void playVideo() {
        // Cancels any pending auto-play and restarts reading time from zero, so after a play or a
        // "continue" the threshold is counted again from the start.
        closeAutoPlayTimer();
        mActivity.runOnUiThread(() -> {
            if (mRewardVideoAd != null) {
                playAd();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } else {
                // The ad has not arrived yet, so a countdown starts from 3, one tick per second,
                // giving the fetch more time before the dialog closes.
                mTime = 3;
                if (mOkay != null) {
                    mOkay.setText(mActivity.getString(R.string.reader_play_ad_text1, mTime));
                }
                Message message = mHandler.obtainMessage(MSG_GO_MAIN);
                mHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    private void playAd() {
        if (mRewardVideoAd instanceof InMobiInterstitial) {
            ((InMobiInterstitial) mRewardVideoAd).show();
        } else if (mRewardVideoAd instanceof TTFullScreenVideoAd) {
            ((TTFullScreenVideoAd) mRewardVideoAd).showFullScreenVideoAd(mActivity);
        }
    }

    @Override
    public void continueRead() {
        closeAutoPlayTimer();
    }

    /**
     * Synchronized because the Timer thread can reach this through playVideo while the main thread
     * calls it from continueRead.
     */
    private synchronized void closeAutoPlayTimer() {
        startReadTime();
        MMKVDefaultManager.getInstance().saveReadTime(0);

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void loadAd() {
        AdUtils.fetchAdUtil(mActivity, null, null,
                ADConfigBean.POSITION_READER_DIALOG_VIDEO, 5, 0, new BaseAdListener() {
                    @Override
                    public void onBackAd(Object data) {
                        mRewardVideoAd = data;
                    }

                    @Override
                    public void onAdLoadSucceeded(View adView) {
                    }

                    @Override
                    public void onADClosed() {

                    }

                    @Override
                    public void onAdLoadFailed() {

                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
    }

    public void destroyAd() {
        // Uses the same lock as closeAutoPlayTimer, so the timer is not cancelled by both threads
        // at once.
        synchronized (this) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_GO_MAIN) {
            // Starting at 3, ticks after 1, 2 and 3 seconds show 2, 1 and 0; at 0 the ad plays if
            // it has loaded and the dialog closes.
            mTime--;
            Log.e("evan", "time: " + mTime);
            if (mOkay != null) {
                mOkay.setText(mActivity.getString(R.string.reader_play_ad_text1, mTime));
            }

            if (mTime > 0) {
                Message message = mHandler.obtainMessage(MSG_GO_MAIN);
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                if (mRewardVideoAd != null) {
                    playAd();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    }
}
