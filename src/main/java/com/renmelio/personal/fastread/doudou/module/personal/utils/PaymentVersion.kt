/*
 * Drives a daily coin reward flow. checkIsFreeVersion caches the free-version flag and the reward
 * amount from the server in MMKV. checkDailyRewordStatus asks whether today's coins were already
 * taken, and if not, showCoinDialog offers them; its button calls getCoinReword, which on success
 * opens showResultDialog and posts a PayActionEvent on EventBus. Both dialogs show whatever
 * dailyCoinReward was last cached and read mType, which checkDailyRewordStatus sets. The
 * registered MyCallBack gets 0 when the flow ends without a new claim and 1 when the result dialog
 * is closed.
 */
package com.renmelio.personal.fastread.doudou.module.personal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.drakeet.support.toast.ToastCompat

import org.greenrobot.eventbus.EventBus

class PaymentVersion(val context: Context) {
    /**
     * Built once per instance from the shared RetrofitHelper; all three requests below go through
     * it.
     */
    val apiService: PersonCenterService = RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit::class.java, PersonCenterService::class.java)

    /**
     * Set by checkDailyRewordStatus; when it equals TYPE_READER, both dialogs reveal their extra
     * tips line.
     */
    var mType: Int = 0

    var mMyCallBack: MyCallBack? = null

    fun setCallBack(callBack: MyCallBack) {
        this.mMyCallBack = callBack
    }

    companion object {
        const val TYPE_READER = 1
        const val TYPE_OTHER = 0
    }

    fun checkIsFreeVersion() {
        apiService.isFreeVersion().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<VersionConfig>() {
                    override fun onResponse(bean: BaseResult<VersionConfig>, response: VersionConfig, disposable: Disposable) {
                        MMKVDefaultManager.getInstance().setIsFreeVersion(response.is_free_version)
                        try {
                            // give_coin arrives as text: "20" stores 20, while a non-numeric value
                            // leaves the previously cached reward untouched and only prints the
                            // stack trace.
                            MMKVDefaultManager.getInstance().dailyCoinReward = Integer.parseInt(response.give_coin)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Claims the reward; preDialog is the offer dialog, dismissed as soon as the request is
     * subscribed rather than when it completes.
     */
    fun getCoinReword(preDialog: AppCompatDialog) {
        apiService.coinReword.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<String>() {
                    override fun onSubscribe(disposable: Disposable) {
                        preDialog.dismiss()
                    }

                    override fun onResponse(bean: BaseResult<String>?, response: String?, disposable: Disposable?) {
                        Log.i("test", "xxx" + response)
                        showResultDialog()
                        EventBus.getDefault().post(PayActionEvent())
                    }

                    // On failure the user sees the server message and the flow ends with callback
                    // 0; the dismiss repeats what onSubscribe already did.
                    override fun onError(errCode: Int, errorMsg: String?) {
                        super.onError(errCode, errorMsg)
                        ToastCompat.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        preDialog.dismiss()
                        mMyCallBack?.onCallBack(0)
                    }
                })
    }

    /**
     * type is kept in mType for the dialogs. isRich matters only when coins were already taken,
     * where true suppresses callback 0. Errors are only logged, so no dialog or callback follows
     * them.
     */
    fun checkDailyRewordStatus(type: Int, isRich: Boolean) {
        mType = type
        apiService.checkRewordStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RewardsStatus>() {
                override fun onError(errCode: Int, errorMsg: String?) {
                    Log.i("test", "errorMsg:  $errorMsg")
                }

                override fun onResponse(
                    bean: BaseResult<RewardsStatus>?,
                    response: RewardsStatus?,
                    disposable: Disposable?
                ) {
                    Log.i("test", response.toString())
                    // A null response also falls to the else branch, so it shows the offer dialog
                    // just as an is_aready_get_coin other than 1 does.
                    if (response != null && response.is_aready_get_coin == 1) {
                        if (!isRich) {
                            mMyCallBack?.onCallBack(0)
                        }
                    } else {
                        showCoinDialog()
                    }
                }
            })
    }


    /**
     * Kept across calls so that a second showCoinDialog while one is visible returns early instead
     * of stacking dialogs.
     */
    var rewardsDialog: AppCompatDialog? = null
    fun showCoinDialog() {
        if (rewardsDialog != null && rewardsDialog!!.isShowing) {
            return
        }
        rewardsDialog = AppCompatDialog(context, R.style.full_screen_dialog)
        val root = View.inflate(context, R.layout.layout_coin_bg, null)
        val btn = root.findViewById<Button>(R.id.get_now)
        val text3 = root.findViewById<TextView>(R.id.text3)
        val tvTips = root.findViewById<TextView>(R.id.tv_tips)
        val reward = MMKVDefaultManager.getInstance().dailyCoinReward
        // For TYPE_READER the reward, e.g. 20, is substituted into tips_coin_reader and the hidden
        // tips line is shown.
        if (mType == TYPE_READER) {
            val format = context.getString(R.string.tips_coin_reader)
            val tips = String.format(format, reward)
            tvTips.text = tips
            tvTips.visibility = View.VISIBLE
        }
        text3.text = reward.toString()
        // Reads the field at click time, which is the dialog built by this call unless a later
        // call replaced it.
        btn.setOnClickListener {
            getCoinReword(rewardsDialog!!)
        }
        // Closing without claiming ends the flow with callback 0.
        root.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            rewardsDialog?.dismiss()
            mMyCallBack?.onCallBack(0)
        }
        rewardsDialog?.setContentView(root)
        // Shown only over a live AppCompatActivity; with any other Context the dialog is built but
        // not shown, so a later call passes the isShowing check and rebuilds it.
        if (context is AppCompatActivity && !context.isFinishing) {
            rewardsDialog?.show()
        }
    }

    /**
     * Confirms a successful claim with a fresh, untracked dialog each time.
     */
    @SuppressLint("SetTextI18n")
    fun showResultDialog() {
        val tempDialog = AppCompatDialog(context, R.style.full_screen_dialog)
        val root = View.inflate(context, R.layout.layout_coin_got, null)
        val closeBtn = root.findViewById<ImageButton>(R.id.btn_close)
        val text3 = root.findViewById<TextView>(R.id.text3)
        val text7 = root.findViewById<TextView>(R.id.text7)
        val reward = MMKVDefaultManager.getInstance().dailyCoinReward.toString()
        val format = context.getString(R.string.format_reward)
        val tvTips = root.findViewById<TextView>(R.id.tv_tips)
        if (mType == TYPE_READER) {
            tvTips.visibility = View.VISIBLE
        }
        val string = String.format(format, reward)
        text7.text = string
        text3.text = "$reward "
        closeBtn.setOnClickListener {
            tempDialog.dismiss()
            // The only path that reports 1: the claim succeeded and the user closed the
            // confirmation.
            mMyCallBack?.onCallBack(1)
        }
        tempDialog.setContentView(root)
        if (context is AppCompatActivity && !context.isFinishing) {
            tempDialog.show()
        }
    }
}
