/*
 * A TextView that counts a number of seconds down. A java.util.Timer fires a TimerTask every
 * second on its own thread. The task decrements mSeconds and posts a tick to a Handler on the
 * view's thread, which either updates the text or, at zero, calls ICountdownComplete.onFinish and
 * cancels the timer. init starts the countdown and must be called again to restart it.
 * onDetachedFromWindow stops timers and drops pending ticks.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时TextView
 */
public class CountdownTextView extends android.support.v7.widget.AppCompatTextView {

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Format string passed to String.format with the formatted time as its only argument; when
     * null the bare time is shown.
     */
    String mStrFormat;
    TimerTask mTimerTask;
    /**
     * Timers keyed by index; start is called only with index 0.
     */
    Map<Integer, Timer> mTimerMap;
    /**
     * Shared between the Timer thread, which decrements it, and the Handler, which reads it.
     */
    long mSeconds;

    ICountdownComplete mICountdownComplete;

    /**
     * @param second  秒
     */
    public void init(String str, long second, ICountdownComplete iPlayer) {
        // A TimerTask can be scheduled only once, so the old timers and task are cancelled and a
        // new map and task are built. This lets start(0) create a fresh Timer.
        if (mTimerMap != null) {
            for (Timer timer : mTimerMap.values()) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerMap = new HashMap<>();

        // An empty or null str keeps the previous format.
        if (!TextUtils.isEmpty(str)) {
            mStrFormat = str;
        }
        mSeconds = second;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // With second at 0 or below the task never posts a tick, so the text is not
                // updated and onFinish is not called. Example with second = 3: the first run at 0
                // ms posts 2 and shows "00:02", then "00:01", then 0 triggers onFinish about 2
                // seconds after init. "00:03" is never shown.
                if (mSeconds > 0) {
                    mSeconds--;
                    mHandler.sendEmptyMessage(WHAT_COUNT_DOWN_TICK);
                }
            }
        };

        mICountdownComplete = iPlayer;

        start(0);
    }


    final int WHAT_COUNT_DOWN_TICK = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_COUNT_DOWN_TICK) {
                if (mSeconds <= 0) {
                    if (mICountdownComplete != null) {
                        mICountdownComplete.onFinish();
                        Timer timer = mTimerMap.get(0);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                } else {
                    setText(mStrFormat == null ? second2TimeSecond(mSeconds) : String.format(mStrFormat, second2TimeSecond(mSeconds)));
                }
            }
        }
    };

    private void start(int index) {
        // A timer already stored at this index is not replaced, so repeated starts do not double
        // the tick rate.
        if (mTimerMap.get(index) == null) {
            Timer mTimer = new Timer();
            mTimerMap.put(index, mTimer);
            mTimerMap.get(index).schedule(mTimerTask, 0, 1000);
        }
    }

    @Override
    public void removeOnLayoutChangeListener(OnLayoutChangeListener listener) {
        super.removeOnLayoutChangeListener(listener);
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.removeOnAttachStateChangeListener(listener);
    }

    /**
     * 02:59:59
     * 秒转时间格式
     */
    private String second2TimeSecond(long time) {
        // Example: 10799 gives hour 2, minute 59, second 59, which returns "02:59:59". 59 gives
        // "00:59", because a zero hour is left out.
        long hour = time / 3600;
        long minute = (time % 3600) / 60;
        long second = time % 60;

        String hourStr;
        String minuteStr;
        String secondStr;
        if (hour < 10) {
            if (hour == 0) {
                hourStr = "0" + "0";
            } else {
                hourStr = "0" + hour + "";
            }
        } else {
            hourStr = hour + "";
        }

        if (minute < 10) {
            if (minute == 0) {
                minuteStr = "0" + "0";
            } else {
                minuteStr = "0" + minute + "";
            }
        } else {
            minuteStr = minute + "";
        }

        if (second < 10) {
            if (second == 0) {
                secondStr = "0" + "0";
            } else {
                secondStr = "0" + second + "";
            }
        } else {
            secondStr = second + "";
        }
        if (!TextUtils.equals("00", hourStr)) {
            return hourStr + ":" + minuteStr + ":" + secondStr + "";
        } else {
            return minuteStr + ":" + secondStr + "";
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels every timer and the task and empties the map. Removing queued messages then
        // keeps a tick already posted from updating the text or calling onFinish after detach.
        if (mTimerMap != null) {
            Set<Map.Entry<Integer, Timer>> entries = mTimerMap.entrySet();
            if (entries != null) {
                for (Map.Entry<Integer, Timer> entry : entries) {
                    if (entry.getValue() != null) {
                        entry.getValue().cancel();
                    }
                }
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }

            mTimerMap.clear();
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnCountdownComplete(ICountdownComplete iCountdownComplete) {
        mICountdownComplete = iCountdownComplete;
    }

    public interface ICountdownComplete {
        void onFinish();
    }
}
