/*
 * Shows a weekly sign-in panel of seven day cells on a flippable pair of cards and signs the user
 * in for today automatically when a bound phone is stored. Day data comes from the intent extra or
 * from PersonCenterPresenter.getSignData, is normalized in initData, and each cell is drawn by
 * setSignStatus. A missed day that allows make-up flips the front card away, loads a reward video,
 * and once the reward fires calls doSign with repair set, which flips the cards back on success.
 * Day numbers run 1 for Monday to 7 for Sunday and index dayViews and daysInWeekStr at day minus
 * one.
 */
package com.renmelio.personal.fastread.doudou.module.signin.activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.gyf.barlibrary.ImmersionBar
import com.inmobi.ads.InMobiInterstitial
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter

import io.reactivex.disposables.Disposable

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

@SuppressLint("SetTextI18n")
@Route(path = "/sign_in/page")
class NewSignInActivity : BaseActivity() {
    companion object {
        /**
         * Maps Calendar.DAY_OF_WEEK minus one to a Monday-first day number: Sunday (1) reads index
         * 0 and gives 7, Monday (2) reads index 1 and gives 1.
         */
        @JvmStatic
        val daysInWeek = intArrayOf(7, 1, 2, 3, 4, 5, 6)
        /**
         * Day labels in Monday-first order, read with day number minus one for the make-up success
         * toast.
         */
        @JvmStatic
        val daysInWeekStr = mutableListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    }

    /**
     * Day chosen for make-up, kept from loadAd so the reward callback knows which day to sign.
     */
    private var mDayInWeek: Int = 0
    private var mMaxSupplementCount: Int = 0
    /**
     * Holds whichever ad object onBackAd delivered; typed Any because the play button handles both
     * InMobiInterstitial and TTRewardVideoAd.
     */
    private var mRewardVideoAd: Any? = null
    /**
     * Make-up signs already used; starts from the server value and grows only on a successful
     * repair response.
     */
    var mSupplementCount = 0
    /**
     * Copied from other.week; in initData, unsigned days with a smaller week number are turned
     * into missed days.
     */
    private var mLastSignWeek: Int = 0
    private var mRightOutSet: AnimatorSet? = null
    private var mLeftInSet: AnimatorSet? = null
    lateinit var presenter: PersonCenterPresenter
    lateinit var signInData: SignInData
    /**
     * Today's Monday-first day number; doSign refuses any later day.
     */
    var toDayInWeek = 0
    /**
     * Set only from a successful doSign response; setSignStatus checks it for the value 7.
     */
    var signCount = 0
    var signedToday = false
    /**
     * Bound phone read from preferences per user id; with the empty default, no sign request is
     * sent automatically or after a reward video.
     */
    var phone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_new_dialog_sign_in)
        presenter = PersonCenterPresenter(lifeCyclerSubject)

        // The key joins a fixed prefix with the user id, so each account keeps its own stored
        // phone.
        phone = StorageUtils.getPreference(activity, "config", "user_bind_phone" + UserUtils.getUserId(), "")

        // When nobody is logged in, this opens the login route and finishes; finish() only
        // schedules closing, so the rest of onCreate still runs.
        isLogin()
        goneTitlebar(true)
        findViewById<ImageView>(R.id.front_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.behind_close).setOnClickListener { finish() }
        val mondayLayout = findViewById<LinearLayout>(R.id.sign_monday_l)
        val tuesdayLayout = findViewById<LinearLayout>(R.id.sign_tuesday_l)
        val wednesdayLayout = findViewById<LinearLayout>(R.id.sign_wednesday_l)
        val thursdayLayout = findViewById<LinearLayout>(R.id.sign_thursday_l)
        val fridayLayout = findViewById<LinearLayout>(R.id.sign_friday_l)
        val saturdayLayout = findViewById<LinearLayout>(R.id.sign_saturday_l)
        val sundayLayout = findViewById<LinearLayout>(R.id.sign_sunday_l)
        // Order must stay Monday to Sunday, because setSignStatus indexes this array with day
        // number minus one.
        dayViews = arrayOf(mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout, sundayLayout)
        mRoot.setBackgroundColor(resources.getColor(R.color.transparent))
        // Any touch outside both cards closes the screen; a null event is tested as point 0,0, and
        // returning false leaves the event unconsumed.
        findViewById<FrameLayout>(R.id.sign_in_root).setOnTouchListener { _, event ->
            if (!Utils.isTouchPointInView(findViewById<CardView>(R.id.front), event?.x?.toInt() ?: 0, event?.y?.toInt() ?: 0)
                    && !Utils.isTouchPointInView(findViewById<CardView>(R.id.behind), event?.x?.toInt() ?: 0, event?.y?.toInt() ?: 0)) {
                finish()
            }
            false
        }
        // Data passed in by the caller skips the network load; either path ends in initData.
        val data = intent.getParcelableExtra<SignInData>("data")
        if (data == null) {
            loadSignData()
        } else {
            initData(data)
        }

        // The button works only after onBackAd has stored an ad; a null or unrecognized object
        // shows a not-ready toast.
        findViewById<Button>(R.id.play_video_btn).setOnClickListener {
            if (mRewardVideoAd != null) {
                when (mRewardVideoAd) {
                    is InMobiInterstitial -> (mRewardVideoAd as InMobiInterstitial).show()
                    is TTRewardVideoAd -> (mRewardVideoAd as TTRewardVideoAd).showRewardVideoAd(this)
                    else -> ToastUtil.showMessage("广告还没有准备好，请稍候！")
                }
            } else {
                ToastUtil.showMessage("广告还没有准备好，请稍候！")
            }
        }
    }

    /**
     * Called only when the outgoing card flip ends; stores the day first so a later reward
     * callback signs the right one.
     */
    private fun loadAd(dayInWeek: Int) {
        mDayInWeek = dayInWeek
        // Requests the sign-in ad position; once an ad arrives it is kept by onBackAd until the
        // play button shows it.
        AdUtils.fetchAdUtil(activity, null, null, ADConfigBean.POSITION_SIGN_IN, 4, 0, object : BaseAdListener {
            override fun onADClosed() {
            }

            override fun onAdLoadFailed() {
                Log.d("wcy","fail")
            }

            override fun onAdLoadSucceeded(view: View?) {
            }

            override fun onRewardTotalCount(count: Int) {
                // The make-up sign for mDayInWeek is granted once the video has earned its reward.
                videoAdPlayCompleted()
            }

            override fun onAdClicked() {
            }

            override fun onBackAd(ad: Any) {
                mRewardVideoAd = ad
            }
        })
    }

    /**
     * Checks the weekly limit again before signing, because the count may have changed since the
     * flip started.
     */
    private fun videoAdPlayCompleted() {
        Log.d("wcy","success")
        // Example: with a limit of 2 and 2 used, only the limit toast appears and no request is
        // sent.
        if (mMaxSupplementCount <= mSupplementCount) {
            ToastUtil.showMessage("亲，一周可补签$mMaxSupplementCount 次")
        } else {
            if (!TextUtils.isEmpty(phone)) {
                doSign(mDayInWeek, true)
            }
        }
    }

    override fun onBeforeSetContentView() {
        if(isNeedRemoveWindowBackground()) {
            window.setBackgroundDrawable(null)
        }
    }

    /**
     * The first view rotates out and the second rotates in; doSupplement passes front then behind,
     * and a successful repair passes behind then front, so the cards swap back.
     */
    @SuppressLint("ResourceType")
    private fun setAnimators(dayInWeek: Int, behind: View, front: View, needLoadAd: Boolean) {
        // The camera distance grows with screen density, so a density of 3 gives 54000, which
        // keeps the 3D rotation from being stretched toward the viewer.
        var scale = resources.displayMetrics.density
        var distance = 18000 * scale
        behind.cameraDistance = distance
        front.cameraDistance = distance

        mRightOutSet = AnimatorInflater.loadAnimator(activity,
                R.anim.card_flip_anim_out) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(activity, R.anim.card_filp_anim_in) as AnimatorSet
        // When the outgoing card finishes, it is hidden so it cannot take touches; only the
        // make-up path then loads the ad.
        mRightOutSet!!.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                behind.visibility = View.INVISIBLE
                if (needLoadAd) {
                    loadAd(dayInWeek)
                }
            }
        })
        // The incoming card must be visible before its animator starts, or the rotation would not
        // be seen.
        front.visibility = View.VISIBLE
        mRightOutSet?.setTarget(behind)
        mLeftInSet?.setTarget(front)

        mRightOutSet?.start()
        mLeftInSet?.start()
    }

    /**
     * Fills fields and day cells from server data, then tries today's sign; the server time is in
     * seconds, so it is multiplied by 1000 for Calendar.
     */
    private fun initData(data: SignInData) {
        signInData = data
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = signInData.other.current_time * 1000
        mMaxSupplementCount = signInData.other.max_supplement_num
        mLastSignWeek = signInData.other.week
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        toDayInWeek = daysInWeek[dayOfWeek - 1]
        signInData.lists?.let {
            for (day in it) {
                when (day.signin) {
                    // Marks today as signed when any entry for today's day number has signin 1.
                    1 -> if (toDayInWeek == day.week) {
                        signedToday = true
                    }
                }
            }
        }
        mMaxSupplementCount = signInData.other.max_supplement_num
        mSupplementCount = signInData.other.supplement_num
        // The pool amount is drawn only when it is all digits; it is divided by 100 and shown with
        // one decimal, so 1234 is shown as 12.3.
        if (!TextUtils.isEmpty(signInData.other.residue_amount) && TextUtils.isDigitsOnly(signInData.other.residue_amount)) {
            findViewById<TextView>(R.id.pool_balance).text = String.format("当前分红池金额：%1\$.1f元", (signInData.other.residue_amount).toFloat() / 100)
        }
        // Normalizes each status before drawing. Example with week 4 and today 3: an unsigned day
        // 2 becomes -1 (missed), a missed day 5 goes back to 0 because it is still ahead, and any
        // 2 is drawn as 1.
        signInData.lists.forEach {
            if (it.week < mLastSignWeek && it.signin == 0) {
                it.signin = -1
            }
            if (it.signin == -1 && it.week > toDayInWeek) {
                it.signin = 0
            }
            if (it.signin == 2) {
                it.signin = 1
            }
            setSignStatus(it.week, it.signin)
        }
        findViewById<TextView>(R.id.continue_day).text = signInData.other.num
        // Signs today automatically when a phone is bound; a day already signed is still sent, and
        // the response or onError fills the status text.
        if (!TextUtils.isEmpty(phone)) {
            doSign(toDayInWeek, false)
        }
    }

    private fun isLogin() {
        if (!MMKVUserManager.getInstance().isUserLogin) {
            ARouterUtils.toActivity("/personal/login_in", "phone", "")
            finish()
        }
    }

    /**
     * Async load from the presenter; initData runs only when a response arrives.
     */
    private fun loadSignData() {
        presenter.getSignData(object : BaseObserver<SignInData>() {
            override fun onResponse(listBaseResult: BaseResult<SignInData>, signInData: SignInData, disposable: Disposable) {
                initData(signInData)
            }
        })
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initStatusbar() {
        try {
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar!!.keyboardEnable(true)
            mImmersionBar!!.init()
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar!!.statusBarDarkFont(true).init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A day after today is dropped without a request; today and earlier days go to the server.
     */
    private fun doSign(dayInWeek: Int, repair: Boolean) {
        if (toDayInWeek < dayInWeek) {
            return
        }
        presenter.doSign(dayInWeek, object : BaseObserver<SignInResult>() {
            override fun onResponse(stringBaseResult: BaseResult<SignInResult>, s: SignInResult, disposable: Disposable) {
                stringBaseResult.run {
                    // Only status code 0 updates the view; other codes in a normal response change
                    // nothing.
                    if (result.status.code == 0) {
                        signedToday = true
                        signCount = s.num
                        findViewById<TextView>(R.id.continue_day).text = signCount.toString()
                        findViewById<TextView>(R.id.sign_in_status).text = "签到成功 +" + s.beans
                        // On a repair, the cards flip back without loading another ad, and the
                        // used make-up count rises by one.
                        if (repair) {
                            ToastUtil.showMessage( daysInWeekStr[dayInWeek - 1]+"补签成功")
                            val behind = findViewById<CardView>(R.id.behind)
                            val front = findViewById<CardView>(R.id.front)
                            setAnimators(dayInWeek, behind, front, false)
                            mSupplementCount++
                        }
                        findViewById<TextView>(R.id.sign_in_profit).text = "已获得" + s.all_beans + "金豆"
                        // 1: signed
                        setSignStatus(dayInWeek, 1)
                        // Tells other screens through EventBus that the sign-in task finished.
                        EventBus.getDefault().post(TaskEvent(TaskEvent.SIGN_IN))
                    }
                }
            }

            // Rebuilds the earned-beans text from local data: sums beans for days up to today with
            // signin 1 or more, and keeps the last such day's value for the status line.
            override fun onError(code: Int, errDesc: String) {
                super.onError(code, errDesc)
                var sumBeans = 0
                var beans = 0
                signInData.lists.forEach {
                    if (it.week <= toDayInWeek && it.signin >= 1) {
                        beans = it.beans
                        sumBeans += it.beans
                    }
                }
                // Code 29998 still shows a success line with that last day's beans; any other code
                // shows a failure line.
                if (code == 29998) {
                    findViewById<TextView>(R.id.sign_in_status).text = "签到成功 +" + beans.toString()

                } else {
                    findViewById<TextView>(R.id.sign_in_status).text = "签到失败"
                }
                findViewById<TextView>(R.id.sign_in_profit).text = "已获得" + sumBeans.toString() + "金豆"
            }
        })
    }

    private lateinit var dayViews: Array<LinearLayout>
    /**
     * Draws one day cell: the cell's first child is a FrameLayout whose child 0 is the check image
     * and child 1 is the text; Sunday (7) uses the long background images.
     */
    private fun setSignStatus(dayInWeek: Int, signStatus: Int) {
        val frameLayout = dayViews[dayInWeek - 1].getChildAt(0) as FrameLayout
        val image = frameLayout.getChildAt(0) as ImageView
        val text = frameLayout.getChildAt(1)
        val layout = dayViews[dayInWeek - 1]
        when (signStatus) {
            // missed day: can be made up by watching an ad when one is configured
            -1 -> if (ADConfigs.showAD(35.toString()) == null) {
                layout.setBackgroundResource(R.mipmap.ic_sign_in_unfinished)
                if (dayInWeek == 7) {
                    layout.setBackgroundResource(R.mipmap.ic_sign_in_unfinish_long)
                }
                text.visibility = View.VISIBLE
                image.visibility = View.GONE
                layout.setOnClickListener(null)
            } else {
                layout.setBackgroundResource(R.mipmap.ic_sign_in_success)
                if (dayInWeek == 7) {
                    layout.setBackgroundResource(R.mipmap.ic_sign_in_success_long)
                }
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                image.setImageResource(R.mipmap.ic_sign_in_wait)
                layout.setOnClickListener { doSupplement(dayInWeek) }
            }
            // not signed yet, still available
            0 -> {
                layout.setBackgroundResource(R.mipmap.ic_sign_in_unfinished)
                if (dayInWeek == 7) {
                    layout.setBackgroundResource(R.mipmap.ic_sign_in_unfinish_long)
                }
                text.visibility = View.VISIBLE
                image.visibility = View.GONE
                layout.setOnClickListener { doSign(dayInWeek, false) }
            }
            // signed
            1 -> {
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                layout.setBackgroundResource(R.mipmap.ic_sign_in_success)
                if (dayInWeek == 7) {
                    layout.setBackgroundResource(R.mipmap.ic_sign_in_success_long)
                }
                image.setImageResource(R.mipmap.ic_sign_in_completed)
                layout.setOnClickListener(null)
            }
            else -> {
            }
        }
        // After seven signs the Sunday cell always looks complete, whatever status was just drawn
        // for it.
        if (signCount == 7) {
            findViewById<TextView>(R.id.sign_sunday_tip).text="解锁分红资格"
            dayViews[6].setBackgroundResource(R.mipmap.ic_sign_in_success_long)
            // replaces the day's own click action
            dayViews[6].setOnClickListener { }
        }
    }

    /**
     * Uses the same weekly limit as videoAdPlayCompleted; under it, the front card flips out and
     * the ad loads when the flip ends.
     */
    private fun doSupplement(dayInWeek: Int) {
        if (mSupplementCount < mMaxSupplementCount) {
            val front = findViewById<CardView>(R.id.front)
            val behind = findViewById<CardView>(R.id.behind)
            setAnimators(dayInWeek, front, behind, true)
        } else {
            ToastUtil.showMessage("亲，一周可补签$mMaxSupplementCount 次")
        }
    }


    override fun onPause() {
        // Turns off the exit transition animation when leaving this screen.
        overridePendingTransition(0, 0)
        super.onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Drops the stored ad so no reference to it outlives the activity.
        if (mRewardVideoAd != null) {
            mRewardVideoAd = null
        }
    }

    /**
     * Returning false keeps the window background, since onBeforeSetContentView clears it only
     * when this is true.
     */
    override fun isNeedRemoveWindowBackground(): Boolean {
        return false
    }

    override fun isSupportSwipeBack(): Boolean {
        return false
    }
}
