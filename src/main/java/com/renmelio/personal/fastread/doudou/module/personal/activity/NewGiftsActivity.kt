/*
 * Shows a newcomer gift panel whose state comes from the server. onCreate sets the make-money
 * button from a stored flag, locks the panel, then calls checkRookieGift. That call's receive_time
 * picks one of four states: error, already claimed, claimable, or waiting with a per-second
 * countdown. Both claim buttons call getRookieGift, which on success posts an UpdateInfoEvent,
 * shows the amount, locks the panel, and then either counts down to next_time or shows a
 * completion message. lockGift and unlockGift flip the same views in opposite ways, and a
 * countdown that reaches zero calls unlockGift.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.RookieGift
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * Registers the screen with ARouter under this path, so it can also be opened by route as well as
 * through actionStart.
 */
@Route(path = "/personal/new_gifts")
class NewGiftsActivity : BaseActivity() {


    /**
     * Built once per activity instance from the RetrofitHelper singleton; both requests below go
     * through it and are composed with asyncRequest().
     */
    val apiService: PersonCenterService = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)


    /**
     * Zero-pads to two digits: 5 gives "05", while 120 keeps every digit and gives "120".
     */
    private val str2W = "%1$02d"
    private val preFixCountDownStr = "下次领取时间还剩："

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("新手礼包")
        setContentView(R.layout.activity_new_gifts_activity)

        val mIsEnableMakeMoneyModule = MMKVDefaultManager.getInstance().isEnableMakeMoneyModule
        if (true == mIsEnableMakeMoneyModule) {
            findViewById<Button>(R.id.btn_make_money).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btn_make_money).visibility = View.GONE
        }

        // Locks the panel before any reply arrives, so the claim buttons stay hidden until the
        // server reports receive_time 0.
        lockGift()
        // Closes this screen first, then routes to /home/page, passing tab_index as the string
        // "2".
        findViewById<Button>(R.id.btn_make_money).setOnClickListener {
            finish()
            ARouterUtils.toActivity("/home/page", "tab_index", 2.toString())
        }


        // The request is asynchronous, so its onNext can run after the claim listeners below are
        // attached.
        checkRookieGift()

        findViewById<Button>(R.id.btn_get).setOnClickListener {
            getRookieGift()
        }

        findViewById<Button>(R.id.btn_get2).setOnClickListener {
            getRookieGift()
        }
    }

    private fun checkRookieGift() {
        apiService.checkRookieGift().compose(asyncRequest()).subscribe(object :Observer<BaseResult<RookieGift?>?>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(resultBean: BaseResult<RookieGift?>?) {
                val result = resultBean?.result?.data
                // A null result, data or field falls back to -2, so a missing value takes the
                // error branch. The meanings used are: -2 error, -1 already claimed, 0 claimable,
                // and a positive number of seconds to wait.
                val receive_time = result?.receive_time?:-2
                if (receive_time == -2L) {
                    lockGift()
                    val statusTextView = findViewById<TextView>(R.id.status)
                    statusTextView.text = "接口异常"
                } else if (receive_time == -1L) {
                    val total_amount = result?.rmb?.toFloat()?:0f
                    val totalTextAmount = findViewById<TextView>(R.id.total_amount)
                    // rmb is divided by 100 and shown with two decimals: rmb 1234 shows "12.34",
                    // and a missing rmb shows "0.00".
                    totalTextAmount.text = String.format("%1$.2f", total_amount / 100f)
                    val countDownView =  findViewById<TextView>(R.id.countDownView)
                    countDownView?.visibility = View.INVISIBLE
                    val statusTextView = findViewById<TextView>(R.id.status)
                    statusTextView.text = "已经领取过新手礼包，不能再领取"
                    lockGift()
                } else if (receive_time == 0L) {
                    unlockGift()
                } else {
                    val total_amount = result?.rmb?.toFloat()?:0f
                    val totalTextAmount = findViewById<TextView>(R.id.total_amount)
                    totalTextAmount.text = String.format("%1$.2f", total_amount / 100f)
                    val statusTextView = findViewById<TextView>(R.id.status)
                    statusTextView.text = "已自动存入零钱包"
                    lockGift()
                    // The panel is locked before the countdown starts, because the countdown ends
                    // by calling unlockGift when it reaches zero.
                    startCountDown(receive_time)
                }
            }

            // Only the status text changes; the panel keeps the locked state set in onCreate.
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                findViewById<TextView>(R.id.status).text = "接口异常"
            }
        })
    }



    /**
     * Shows both claim buttons and hides the countdown, incoming row and status. lockGift mirrors
     * this, except that total_tips stays hidden in both.
     */
    private fun unlockGift() {
        findViewById<FrameLayout>(R.id.top_container).setBackgroundResource(R.mipmap.gift_unlock_bg);
        findViewById<Button>(R.id.btn_get).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_get2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.countDownView).visibility = View.GONE
        findViewById<TextView>(R.id.total_tips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.incoming).visibility = View.GONE
        findViewById<TextView>(R.id.status).visibility = View.GONE
    }

    private fun lockGift() {
        findViewById<FrameLayout>(R.id.top_container).setBackgroundResource(R.mipmap.gift_lock_bg);
        findViewById<Button>(R.id.btn_get).visibility = View.GONE
        findViewById<Button>(R.id.btn_get2).visibility = View.GONE
        findViewById<TextView>(R.id.countDownView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.total_tips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.incoming).visibility = View.VISIBLE
        findViewById<TextView>(R.id.status).visibility = View.VISIBLE
    }

    /**
     * totalLeft is taken as seconds, since the ticks below use TimeUnit.SECONDS.
     */
    private fun startCountDown(totalLeft: Long) {
        findViewById<ImageView>(R.id.ic_clock).visibility = View.VISIBLE
        findViewById<TextView>(R.id.countDownView).visibility = View.VISIBLE
        // Emits 0 through totalLeft, the first at once and then one per second, so the view
        // first gets totalLeft. With totalLeft = 3 it gets 3, 2, 1, 0 at 0 s, 1 s, 2 s and 3 s.
        // takeUntil ends the ticks when lifeCyclerSubject emits.
        Observable.intervalRange(
            0,
            totalLeft + 1,
            0,
            1,
            TimeUnit.SECONDS
        ).observeOn(AndroidSchedulers.mainThread()).takeUntil(lifeCyclerSubject)
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(nextTime: Long) {
                    // The remaining time is totalLeft minus the tick index. The last tick gives 0,
                    // which makes updateCountDonwView unlock the panel.
                    updateCountDonwView(totalLeft - nextTime)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {

                }
            })


    }

    /**
     * Example: nextTime 3725 gives hours 1 and remainder 125, so minutes 2 and seconds 5, and the
     * text is the prefix plus "01: 02: 05". At 0 it unlocks and returns without changing the text.
     */
    private fun updateCountDonwView(nextTime: Long) {
        if (nextTime == 0L) {
            unlockGift()
            return
        }
        // 计算小时
        val hours = nextTime / 3600
        // 计算除去小时后剩余的分钟
        val remainingSeconds = nextTime % 3600
        val minutes = remainingSeconds / 60
        // 计算除去小时和分钟后剩余的秒数
        val seconds = remainingSeconds % 60;
        var builder = StringBuilder();
        builder.append(preFixCountDownStr).append(String.format(str2W, hours)).append(": ")
            .append(String.format(str2W, minutes))
            .append(": ").append(String.format(str2W, seconds))
        findViewById<TextView>(R.id.countDownView).text = builder.toString()
    }


    /**
     * Sends an empty LinkedHashMap as the request argument; the outcome is judged only by the
     * status code in the reply.
     */
    private fun getRookieGift() {
        apiService.getRookieGift(LinkedHashMap()).compose(asyncRequest()).subscribe(object :Observer<BaseResult<RookieGift?>?>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(resultBean: BaseResult<RookieGift?>?) {
            // A missing status anywhere in the chain falls back to -1, so it counts as a failure.
            val statusCode = resultBean?.result?.status?.code ?: -1
            if (statusCode == 0) {
                ToastUtil.showMessage("领取成功")
                // 通知更新
                EventBus.getDefault().post(UpdateInfoEvent())
                val result = resultBean?.result?.data
                val times = result?.times ?:0
                findViewById<TextView>(R.id.status).text = "已自动存入零钱包"
                val amount = result?.rmb?.toFloat()?:0f
                findViewById<TextView>(R.id.total_amount).text =
                    String.format("%1$.2f", amount / 100f)
                lockGift()
                // If times is above 0, the next claim is counted down from next_time. A missing
                // next_time gives startCountDown(0), which emits a single tick of 0 and unlocks
                // the panel at once.
                if (times > 0) {
                    startCountDown(result?.next_time?:0L)
                } else {
                    findViewById<TextView>(R.id.countDownView).text = "恭喜~您的新手礼包已全部到账！"
                    findViewById<ImageView>(R.id.ic_clock).visibility = View.GONE
                }
            } else {
                // If msg is null, the string template prints "null" after the prefix.
                ToastUtil.showMessage("领取失败: ${resultBean?.result?.status?.msg}")
            }
        }

        // A failed request leaves the panel as it was and only shows a toast.
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            ToastUtil.showMessage("领取失败")
        }
    })
}

companion object {
    @JvmStatic
    fun actionStart(activity: Activity) {
        // Starts the screen with a plain explicit Intent carrying no extras; the screen loads all
        // its state itself in onCreate.
        activity.startActivity(Intent(activity, NewGiftsActivity::class.java))
    }
}
}
