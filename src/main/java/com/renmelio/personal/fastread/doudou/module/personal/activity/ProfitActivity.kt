/*
 * Shows a bonus pool screen: on create it reads the locally stored bound phone, sets up the open
 * button, registers with EventBus and fetches pool data through Retrofit. The fetched BonusPool
 * fills the amount labels through formatYuan and starts a per-second countdown from its
 * wait_seconds. The countdown writes six digit views and sets timeUnlock once it reaches zero. The
 * open button runs a chain of checks (bound phone, configured pool, time unlocked, sign-in unlock
 * flag) before routing to the open page with the pool as data. A bind success event updates the
 * phone, and onDestroy emits on the subject to end the countdown.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BonusPool
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.concurrent.TimeUnit

@Route(path = "/personal/profit")
class ProfitActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun actionStart(activity: Activity) {
            activity.startActivity(Intent(activity, ProfitActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profit)

        setTitle("分红池")
        // The key is per user, so a phone bound under another account is not seen here; an empty
        // value means no phone is bound, which the click handler treats as needing binding.
        phone = StorageUtils.getPreference(this, "config", "user_bind_phone" + UserUtils.getUserId(), "") as String

        findViewById<ImageView>(R.id.btn_open).setImageResource(R.mipmap.open_unlock)
        findViewById<ImageView>(R.id.btn_open).setOnClickListener {

                // The checks run in this order, and each one shows a message and stops; only when
                // all of them pass is the pool handed to the open page.
                if (TextUtils.isEmpty(phone)) {
                    CommonDialog.show(activity, "您的账号还未绑定手机号，处于高危状态。为保障账号安全，需绑定手机号，才能兑换金豆！", object : CustomDialog.Callback {
                        override fun onSure(dialog: Dialog) {
                            val params = HashMap<String, Any>()
                            params["type"] = 1
                            ARouterUtils.toActivity("/personal/bind_phone", params)
                            dialog.dismiss()
                        }

                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }

                    }).setSureText("立即绑定").setCancelText("残忍退出")
                    return@setOnClickListener
                }

                // timeLeft stays -1 until a pool with wait_seconds arrives, so this also fires
                // before the load finishes, after a failed load, or when wait_seconds is null.
                if (timeLeft == -1L) {
                    ToastUtil.showMessage("分红池未配置")
                    return@setOnClickListener
                }

                // timeUnlock becomes true only through unlockBonusPool or when the countdown view
                // receives zero.
                if (bonusPool == null || !timeUnlock) {
                    ToastUtil.showMessage("分红池未开启")
                    return@setOnClickListener
                }

                // A null account_info or null unlock also fails here, since null is not equal to
                // 1.
                if (bonusPool?.account_info?.unlock != 1) {
                    ToastUtil.showMessage("签到次数未满足条件")
                    return@setOnClickListener
                }

                val params = HashMap<String, Any?>()
                params["data"] = bonusPool
                ARouterUtils.toActivity("/personal/bonus_open", params)
            }

        // This is matched by unregister in onDestroy; handleBindEvent receives bind results only
        // while registered.
        EventBus.getDefault().register(this)

        loadBonusPoolInfo()
    }

    private fun startCountDown() {
        if (bonusPool == null) return
        // A null wait_seconds maps to -1, which leaves the countdown off and makes the button
        // report the pool as unconfigured.
        timeLeft = bonusPool?.wait_seconds ?: -1
        if (timeLeft == -1L) return
        if (timeLeft == 0L) {
            //时间到了表示要解锁
            unlockBonusPool()
            return
        }

        // the countdown stops once the subject emits on destroy
        Observable.intervalRange(0, timeLeft+1, 0, 1, TimeUnit.SECONDS)
                .takeUntil(subject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: Long?) {
                        // t runs from 0 to timeLeft. With timeLeft 3, the view gets 3, 2, 1, 0,
                        // and the first one comes at once because the initial delay is 0.
                        updateCountDonwView(timeLeft - (t ?: 0L))
                    }

                    // Errors only print; the digits keep their last value and timeUnlock is not
                    // set.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })
    }

    private var lastTimeStr: String? = null
    /**
     * Minutes round up. For example, 90061 s is 1 day, 1 h and 1 min 1 s, so it shows
     * as "010102".
     */
    private fun updateCountDonwView(l: Long) {
        // secondesOfDay / 60 is 1440 minutes per day. For example, l = 61 gives 2 minutes, 0 days
        // and 0 hours, so the views read 000002.
        val totalMinutes = (l + 59) / 60
        val d = totalMinutes / (secondesOfDay / 60)
        val h = totalMinutes % (secondesOfDay / 60) / 60
        val m = totalMinutes % 60
        val day = String.format(str2W, d)
        val hour = String.format(str2W, h)
        val minute = String.format(str2W, m)
        val timeStr = day + hour + minute
        // This is set before the dedupe check so it updates on every tick, including ticks whose
        // rounded string repeats.
        timeUnlock = (l <= 0)
        // Within a minute the rounded string repeats (every value from 120 down to 61 seconds
        // shows 000002), so the views are rewritten only when it changes.
        if (TextUtils.equals(lastTimeStr, timeStr)) return
        lastTimeStr = timeStr
        timeStr.forEachIndexed { index, c ->
            timeviews.getOrNull(index)?.apply {
                val textView = findViewById<TextView>(this)
                textView.text = c.toString()
            }
        }
    }

    var bonusPool: BonusPool? = null
    var observable: Observable<Int>? = null

    /**
     * Emits only in onDestroy; takeUntil ends the interval on any value, so the value of
     * ACTION_DESTROY itself is not read.
     */
    val subject = PublishSubject.create<Int>()
    val ACTION_DESTROY = 8;

    private val str2W = "%1$02d"
    private val secondesOfDay = 60 * 60 * 24
    var phone = ""
    var timeUnlock = false
    /**
     * -1 means no countdown is configured, 0 means already unlocked, and positive values are
     * seconds still to wait.
     */
    private var timeLeft: Long = -1L
    /**
     * The order fixes the digit layout: indexes 0 and 1 are days, 2 and 3 hours, 4 and 5 minutes,
     * matched by character index in updateCountDonwView.
     */
    private val timeviews = arrayListOf(
            R.id.day1,
            R.id.day2,

            R.id.hour1,
            R.id.hour2,

            R.id.minute1,
            R.id.minute2)

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleBindEvent(event: BindEvent) {
        // Only SUCCESS changes state; it replaces the phone in memory so the next click passes the
        // phone check without rereading the preference.
        when (event.code) {
            BindEvent.SUCCESS -> {
                phone = event.data
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        subject.onNext(ACTION_DESTROY)
    }

    private fun unlockBonusPool() {
        // Reached when wait_seconds is already 0, so the button can open without any countdown
        // ticks.
        timeUnlock = true
    }

    private fun loadBonusPoolInfo() {
        val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        // A result without data leaves bonusPool null, and then no countdown starts.
        service.bonuspools
                .compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<BonusPool>> {
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: BaseResult<BonusPool>?) {
                        t?.result?.data?.apply {
                            bonusPool = this
                            // residue_amount is parsed as an integer count of fen; a null or
                            // unparsable value becomes 0 and shows as 0.0 元.
                            val amount = bonusPool?.residue_amount?.toIntOrNull() ?: 0
                            val info = formatYuan(amount).apply {
                                val textView_total = findViewById<TextView>(R.id.total)
                                textView_total.text = total
                                val textView_yuan = findViewById<TextView>(R.id.txt2)
                                textView_yuan.text = unit
                                // The countdown starts only after bonusPool is assigned, since
                                // startCountDown reads it.
                                startCountDown()
                            }
                        }
                    }

                    // On failure bonusPool stays null and timeLeft stays -1, so the button reports
                    // the pool as unconfigured.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()

                    }

                    override fun onComplete() {
                    }

                })
    }
}
