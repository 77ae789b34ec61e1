/*
 * Shows which withdrawal accounts (WeChat and Alipay) the user has bound, and starts binding for
 * any that are missing. onCreate wires both buttons, fetches the current bindings with
 * loadBindInfo and registers with EventBus. The loaded entries fill alipayInfo and wechatInfo, and
 * infoLoaded blocks the buttons until the first response or error arrives. handleBindEvent
 * receives BindInfo events: a WeChat result refreshes the row and reloads, and an Alipay result is
 * first sent to the server by uploadAlipayInfo, which reloads and posts UpdateInfoEvent on
 * success.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.login.bean.AliAuthParams
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.AlipayLogin
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxLogin
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/bind_account")
class BindAccountActivity : BaseActivity() {

    /**
     * Set to true on the first bind-info response or on a network error. Until then both buttons
     * only show a loading toast, so no bind starts before alipayInfo and wechatInfo are known. It
     * is never reset.
     */
    private var infoLoaded: Boolean =false

    companion object {
        /**
         * Plain launch with no extras; the page loads everything it needs itself.
         */
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, BindAccountActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_account)
        setTitle("绑定提现账号")
        // The Alipay click is blocked until infoLoaded. After that it binds only when no Alipay
        // entry came back; an existing entry shows an already-bound toast.
        findViewById<LinearLayout>(R.id.btn_alipay).setOnClickListener {
            if (!infoLoaded) {
                ToastUtil.showMessage("信息加载中，请稍后再试")
                return@setOnClickListener
            }
            if (alipayInfo == null) {
                bindAlipay() // 绑定支付宝
            } else {
                ToastUtil.showMessage("你已绑定")
            }
        }
        findViewById<LinearLayout>(R.id.btn_wechat).setOnClickListener {
            if (!infoLoaded) {
                ToastUtil.showMessage("信息加载中，请稍后再试")
                return@setOnClickListener
            }
            if (wechatInfo == null) {
                bindWechat()
            } else {
                ToastUtil.showMessage("你已绑定")
            }
        }
        loadBindInfo()
        // Paired with unregister in onDestroy; without this registration handleBindEvent never
        // runs.
        EventBus.getDefault().register(this)
    }

    private fun bindWechat() {
        WxLogin.bindWithdraw(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Resolves a VIEW intent for the alipays scheme against the package manager. A non-null
     * component means an installed app handles that scheme, and that is taken as Alipay being
     * installed.
     */
    fun checkAliPayInstalled(context: Context): Boolean {

        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * Requires the Alipay app, then fetches sign and target_id from the server and hands them to
     * AlipayLogin.bindAliPayUser. Only the parameter request is handled here; handleBindEvent
     * treats BindInfo events of type "2" as Alipay results.
     */
    private fun bindAlipay() {
        if (!checkAliPayInstalled(this)) {
            ToastUtil.showMessage("请安装支付宝")
            return
        }
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .aliAuthParams
                .compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<AliAuthParams>?> {
                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        dismissLoading()
                    }

                    override fun onComplete() {
                        dismissLoading()
                    }

                    // With no data nothing is started, and only the server status message is
                    // logged; the user sees no toast.
                    override fun onNext(result: BaseResult<AliAuthParams>?) {
                        val data = result?.result?.data
                        if (data != null) {
                            AlipayLogin(this@BindAccountActivity).bindAliPayUser(data.sign,
                                    data.target_id)
                        } else {
                            Log.i("test", result?.result?.status?.msg.toString())
                        }
                    }

                })

    }

    /**
     * A null or empty nickname restores the unbound text and hides the badge with INVISIBLE, which
     * keeps its layout space. Otherwise the text becomes the bound prefix plus the nickname.
     */
    private fun updateAlipayView(nickname: String?) {
        if (!TextUtils.isEmpty(nickname)) {
            findViewById<ImageView>(R.id.alipay_ic_binded).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_alipay).text = "已绑定" + nickname
        } else {
            findViewById<ImageView>(R.id.alipay_ic_binded).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_alipay).text = getString(R.string.unbind_alipay)
        }
    }

    /**
     * Same rules as updateAlipayView, applied to the WeChat row.
     */
    private fun updateWechatView(nickname: String?) {
        if (!TextUtils.isEmpty(nickname)) {
            findViewById<ImageView>(R.id.wechat_ic_binded).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txt_wechat).text = "已绑定" + nickname
        } else {
            findViewById<ImageView>(R.id.wechat_ic_binded).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.txt_wechat).text = getString(R.string.unbind_wechat)
        }
    }

    /**
     * Null means no entry of that type came back from a load. A non-null value makes the button
     * show the already-bound toast instead of binding.
     */
    private var alipayInfo: BindInfo? = null
    private var wechatInfo: BindInfo? = null

    /**
     * Called on create and again after each successful bind. It only assigns the fields for types
     * present in the response, so a later list that lacks a type does not clear an earlier
     * non-null field.
     */
    private fun loadBindInfo() {
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .accountBindInfo
                .compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<List<BindInfo>?>?> {
                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    override fun onError(e: Throwable?) {
                        // Set even on failure so the buttons are not locked forever; with both
                        // fields still null, a click then starts a new bind.
                        infoLoaded = true
                        e?.printStackTrace()
                        dismissLoading()
                    }

                    override fun onComplete() {
                        dismissLoading()
                    }

                    override fun onNext(t: BaseResult<List<BindInfo>?>?) {
                        infoLoaded = true
                        // A null result, null data or an empty list all give 0, and both rows are
                        // reset to unbound.
                        val size = t?.result?.data?.size ?: 0
                        if (size == 0) {
                            updateAlipayView(null)
                            updateWechatView(null)
                            return
                        }
                        t?.result?.data?.forEach {
                            // Type "1" is WeChat and "2" is Alipay, the same mapping
                            // handleBindEvent uses; any other type is logged and skipped. For
                            // example, a list with one "2" entry sets alipayInfo and leaves the
                            // WeChat row as the layout drew it.
                            when (it.type) {
                                "1" -> {
                                    wechatInfo = it
                                    updateWechatView(it.nickname)
                                }
                                "2" -> {
                                    alipayInfo = it
                                    updateAlipayView(it.nickname)
                                }
                                else -> Log.i("test", "code error " + it.type)
                            }
                        }
                    }

                })
    }

    /**
     * Delivered on the main thread because it updates views. Not sticky, so only events posted
     * while this activity is registered reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 100)
    fun handleBindEvent(bindInfo: BindInfo) {
        if (!bindInfo.result) {
            ToastUtil.showMessage("绑定失败")
            return
        }
        // WeChat: the nickname from the event is shown at once, then the reload syncs wechatInfo
        // with the server. Alipay: the authorization must be uploaded before the server reports it
        // as bound.
        when (bindInfo.type) {
            "1" -> {
                updateWechatView(bindInfo.nickname)
                loadBindInfo()
            }
            "2" -> {
                uploadAlipayInfo(bindInfo)
            }
            else -> Log.i("test", "code error " + bindInfo.type)
        }
    }

    /**
     * Sends the event's authorization_id to the server, using SimpleRetrofit rather than the
     * RetrofitHelper used by the other two requests.
     */
    private fun uploadAlipayInfo(bindInfo: BindInfo) {
        SimpleRetrofit.getInstance().create(PersonCenterService::class.java)
                .postAlipayAuthCode(bindInfo.authorization_id)
                .compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<String>?> {

                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    override fun onNext(t: BaseResult<String>?) {
                        // A missing result or status counts as code -1, which is a failure. Only
                        // code 0 is success: it posts UpdateInfoEvent and reloads. On failure the
                        // server message is appended to the toast and prints as "null" when
                        // absent.
                        val code = t?.result?.status?.code ?: -1
                        var msg = if (code == 0) "绑定成功" else "绑定失败" + t?.result?.status?.msg
                        if (code == 0) {
                            EventBus.getDefault().post(UpdateInfoEvent())
                            loadBindInfo()
                        }
                        ToastUtil.showMessage(msg)
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        dismissLoading()
                    }

                    override fun onComplete() {
                        dismissLoading()
                    }
                })
    }

}
