/*
 * Account management screen that shows the masked bound phone number and the bound WeChat and
 * Alipay accounts, and routes taps to changing the phone, binding an account, switching login or
 * logging out. loadBindInfo fetches the bound-account list and fills alipayInfo, wechatInfo and
 * infoLoaded. The two view updaters clear those fields again whenever a nickname is empty. Taps on
 * the bind rows read the same fields. EventBus subscriptions, registered in onCreate and removed
 * in onDestroy, reload the bound accounts, refresh the phone, or close the screen after a login.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter opens this screen by this path; actionStart opens it directly by class.
 */
@Route(path = "/personal/account_manage")
class AccountManagementActivity : BaseActivity(), View.OnClickListener {

    private var alipayInfo: BindInfo? = null
    private var wechatInfo: BindInfo? = null
    /**
     * Becomes true after the first response, whether it succeeded or failed, and is never reset to
     * false.
     */
    private var infoLoaded = false

    companion object {
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, AccountManagementActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Raw bound phone number; it is shown only through Utils.securityShowPhone and is passed
     * unmasked to the security check screen.
     */
    var mPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management)
        setTitle("账号管理")
        findViewById<RelativeLayout>(R.id.update_phone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.apply_bind_account).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.wechat_bind_account).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.update_login_user).setOnClickListener(this)
        findViewById<TextView>(R.id.exit_login).setOnClickListener(this)
        // The preference key includes the user id, so each user has a separate stored phone; with
        // nothing stored it stays empty.
        mPhone = StorageUtils.getPreference(this, "config", "user_bind_phone" + UserUtils.getUserId(), "") as String
        findViewById<TextView>(R.id.bind_phone).text = Utils.securityShowPhone(mPhone)
        loadBindInfo()
        EventBus.getDefault().register(this)
    }

    @SuppressLint("ApplySharedPref")
    override fun onClick(v: View?) {
        // A null view has no id to dispatch on, so the click is ignored.
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.update_phone -> {
                val extras = HashMap<String, String>()
                extras["phone"] = mPhone
                // The current phone goes along as the "phone" extra, and the screen is started for
                // a result with request code 100.
                ARouterUtils.toActivityForResult(this@AccountManagementActivity, "/personal/security_check",
                        extras, 100)
            }
            R.id.apply_bind_account -> {
                // Until the first load finishes, the field is still null even for a bound account,
                // so the tap only shows a toast instead of wrongly opening the bind screen.
                if (!infoLoaded) {
                    ToastUtil.showMessage("信息加载中，请稍后再试")
                    return
                }
                // With an Alipay account already bound, the tap does nothing.
                if (alipayInfo == null) {
                    BindAccountActivity.actionStart(this)
                }
            }
            R.id.wechat_bind_account -> {
                if (!infoLoaded) {
                    ToastUtil.showMessage("信息加载中，请稍后再试")
                    return
                }
                if (wechatInfo == null) {
                    BindAccountActivity.actionStart(this)
                }
            }
            R.id.update_login_user -> {
                // The login screen is opened with an empty "phone" extra.
                ARouterUtils.toActivity("/personal/login_in", "phone", "")
            }
            R.id.exit_login -> {
                // Only the confirm button logs out; both buttons close the dialog.
                CommonDialog.show(this, "确定要退出登录吗", object : CustomDialog.Callback {
                    override fun onSure(dialog: Dialog) {
                        exitLogin()
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                    }

                }).setSureText("退出")
            }
        }
    }

    private fun exitLogin() {
        // The logout event is reported with the logged-in user id, so it must run before the id is
        // replaced below.
        AdPresenter.touTiaoEvent(R.string.tourists_mode_event, getString(R.string.TOU_TIAO_USER_ID), UserUtils.getUserId())

        val activateService = ARouter.getInstance().navigation(ActivateService::class.java)
        activateService?.clearQueue()
        // Login state 0 does not match the 200 that handleLoginEvent checks, so the LoginEvent
        // posted below does not close this screen; finish() does that instead.
        MMKVUserManager.getInstance().setLoginState(0)
        // 重新换成默认的 user_id
        UserUtils.saveUserId(MMKVDefaultManager.getInstance().deviceUserId)
        EventBus.getDefault().post(LoginEvent())
        finish()
    }

    private fun loadBindInfo() {
        val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java) as PersonCenterService
        service.accountBindInfo.compose(asyncRequest<BaseResult<List<BindInfo>>>())
                .subscribe(object : Observer<BaseResult<List<BindInfo>>> {
                    override fun onNext(t: BaseResult<List<BindInfo>>) {
                        infoLoaded = true
                        // A null response, result or data list is treated the same as an empty
                        // list.
                        val size = if (t == null || t.result == null || t.result.data == null) {
                            0
                        } else {
                            t.result.data.size
                        }
                        // With no accounts, both rows are reset to unbound, which also nulls
                        // alipayInfo and wechatInfo through the updaters.
                        if (size == 0) {
                            updateAlipayView(null)
                            updateWechatView(null)
                            return
                        }
                        // Type "1" is WeChat and type "2" is Alipay. A type missing from a
                        // non-empty list keeps its old view and field. For example, a list holding
                        // only type "2" leaves wechatInfo as it was.
                        t.result.data.forEach {
                            when (it.type) {
                                "1" -> {
                                    wechatInfo = it
                                    updateWechatView(it.nickname)
                                }
                                "2" -> {
                                    alipayInfo = it
                                    updateAlipayView(it.nickname)
                                }
                                else -> {
                                    Log.i("test", "code error ${it.type}")
                                }
                            }
                        }
                    }

                    override fun onComplete() {
                        // onSubscribe shows the loading indicator, and either onComplete or
                        // onError hides it.
                        dismissLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    override fun onError(e: Throwable?) {
                        // On failure, the bind fields keep their earlier values. On a first load
                        // they are null, so both rows then open the bind screen.
                        infoLoaded = true
                        dismissLoading()
                        e?.printStackTrace()
                    }
                })

    }

    /**
     * Priority 100 delivers this event here ahead of lower-priority main-thread subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun handleBindEvent(event: BindInfo) {
        // A failed bind only shows a toast and does not reload.
        if (!event.result) {
            ToastUtil.showMessage("绑定失败")
            return
        }
        when (event.type) {
            "1" -> {
                // The label changes at once; the list is reloaded so wechatInfo is set as well.
                updateWechatView(event.nickname)
                loadBindInfo()
            }
            "2" -> {
                // The Alipay label is updated only by the reload, not at once as the WeChat label
                // is.
                loadBindInfo()
            }
            else -> {
                Log.i("test", "code error ${event.type}")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEditInfo(event: UpdateInfoEvent) {
        // Any info update triggers a full reload of the bound accounts.
        loadBindInfo()
    }

    private fun updateAlipayView(nickName: String?) {
        // A null or empty nickname counts as unbound. For example, a type "2" entry with nickname
        // "" sets alipayInfo in onNext and is then cleared here, so a later tap opens the bind
        // screen.
        findViewById<TextView>(R.id.bind_alipay_name).text = nickName
        if (!TextUtils.isEmpty(nickName)) {
            findViewById<ImageView>(R.id.alipay_bind_state).setImageResource(R.mipmap.ic_has_bind)
        } else {
            alipayInfo = null
            findViewById<ImageView>(R.id.alipay_bind_state).setImageResource(R.mipmap.ic_add_bind)
        }

    }

    private fun updateWechatView(nickName: String?) {

        // Same rule as the Alipay row: an empty nickname clears wechatInfo and shows the add icon.
        findViewById<TextView>(R.id.bind_wechat_name).text = nickName
        if (!TextUtils.isEmpty(nickName)) {
            findViewById<ImageView>(R.id.wechat_bind_state).setImageResource(R.mipmap.ic_has_bind)
        } else {
            wechatInfo = null
            findViewById<ImageView>(R.id.wechat_bind_state).setImageResource(R.mipmap.ic_add_bind)
        }
    }


    /**
     * 监听登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoginEvent(event: LoginEvent) {
        // Only state 200 closes the screen; any other state leaves it open.
        if (MMKVUserManager.getInstance().loginState == 200) {
            finish()
        }
    }

    /**
     * 监听绑定事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBindEvent(bindEvent: BindEvent) {
        if (bindEvent.code == BindEvent.SUCCESS) {
            // On success, the phone is re-read under the current user id and shown masked again.
            mPhone = StorageUtils.getPreference(this, "config",
                    "user_bind_phone" + UserUtils.getUserId(), "") as String
            findViewById<TextView>(R.id.bind_phone).text = Utils.securityShowPhone(mPhone)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in onCreate, so no events reach the screen after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
