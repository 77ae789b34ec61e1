/*
 * Shows the reader's promotional entry from stored settings, but only while the stored activity
 * state is 1. It inflates the entry stub and wires up the close and jump clicks. Then, from a
 * stored countdown value, it either shows the entry at once, shows a countdown that reveals the
 * entry when it ends, or hides both. A delayed main-thread task hides a shown entry again.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.reader.view.CountdownTextView;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class OperationActivityHelper {

    Timer mTimer;

    /**
     * Holds the pending auto-hide task from the latest anim call. clearReference disposes it, so
     * the hide no longer runs.
     */
    private Disposable mHideDisposable;

    public void clearReference() {
        if (mHideDisposable != null) {
            mHideDisposable.dispose();
            mHideDisposable = null;
        }
    }


    public void handleMakeMoneyActivityEntry(Activity activity) {
        //没有入口显示，直接返回
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (MMKVDefaultManager.getInstance().getActivityState() != 1) {
            return;
        }
        String activityCountdown = MMKVDefaultManager.getInstance().getActivityCountdown();
        String jumpUrl = MMKVDefaultManager.getInstance().getActivityReaderJumpUrl();


        ViewStub entryViewStub = activity.findViewById(R.id.activity_entry_stub);
        // A ViewStub can be inflated only once and leaves the hierarchy when it is. A repeat call
        // therefore finds null here and returns without adding a second entry.
        if (entryViewStub == null) {
            return;
        }


        View entryView = entryViewStub.inflate();
        View countdown = entryView.findViewById(R.id.countdown);
        CountdownTextView countdownTextView = entryView.findViewById(R.id.countdown_text);
        ImageView imageView = entryView.findViewById(R.id.make_money_reader_entry);
        LinearLayout entryContainer = entryView.findViewById(R.id.make_money_reader_entry_container);
        View close = entryView.findViewById(R.id.operation_close);
        close.setOnClickListener(v -> DisplayUtils.gone(entryContainer));


        // The jump URL rides on the image's tag and is read back in the click handler before
        // routing.
        imageView.setTag(jumpUrl);
        imageView.setOnClickListener(v -> {
            String url = (String) v.getTag();
            UrlRouter.from(activity).jump(url);
            DisplayUtils.gone(entryContainer);
        });


        // Integer division by 1000: "45000" gives 45, while "999" gives 0 and takes the
        // immediate-display branch. A null or non-numeric string makes parseLong throw.
        long countdownEndTime = Long.parseLong(activityCountdown) / 1000;
        if (countdownEndTime == 0) {
            //一直显示到入口动画结束
            DisplayUtils.visible(entryContainer);
            DisplayUtils.gone(countdown);
            anim(entryContainer);
        } else if (countdownEndTime > 0) {//0：不显示 1：显示
            // With a positive countdown but the show flag not equal to 1, no visibility is changed
            // here and no hide is scheduled.
            if (MMKVDefaultManager.getInstance().getActivityCountdownShow() == 1) {
                //显示倒计时,倒计时结束显示入口
                DisplayUtils.gone(entryContainer);
                DisplayUtils.visible(countdown);
                ToastUtil.showMessage("倒计时结束后，可点击抽奖拿金猪。");
                // If the activity is finishing by the time the countdown ends, the callback
                // returns and leaves the views untouched.
                countdownTextView.init("", countdownEndTime, () -> {
                    if (activity.isFinishing()) {
                        return;
                    }
                    DisplayUtils.gone(countdown);
                    DisplayUtils.visible(entryContainer);
                    anim(entryContainer);
                });
            }
        } else {
            //活动关闭
            DisplayUtils.gone(entryContainer, countdown);
        }
    }

    private void anim(View entry) {
        // Nothing is scheduled for a missing or already gone entry.
        if (entry == null || entry.getVisibility() == View.GONE) {
            return;
        }
        //入口显示30s后隐藏
        long displayCountDown = 10000 + 20000;


        mHideDisposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.gone(entry);
            }
        }, displayCountDown, TimeUnit.MILLISECONDS);
    }

}
