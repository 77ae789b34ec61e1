/*
 * Drives one screen where the user enters a phone number, a 4-character SMS code and an optional
 * invitation code, then either binds that phone to the account or logs in with it, depending on
 * the "type" extra. Requesting a code disables the code button, calls getValidateCode, and on
 * success starts a 60-second countdown that re-enables the button at zero. Submitting checks field
 * lengths, and doSubmit routes by viewType to doBindPhone or doLoginPhone, which both call
 * bindPhoneNum. The shared loadingDialog field blocks overlapping requests. The activity listens
 * on EventBus from onCreate to onDestroy and closes on any successful BindEvent.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 绑定手机号
 */
@Route(path = "/personal/bind_phone")
class BindPhoneActivity : BaseActivity() {
    /**
     * Mode of the screen, either BIND_PHONE or LOGIN_PHONE. Any other value leaves doSubmit doing
     * nothing, because its when has no else branch.
     */
    var viewType: Int = BIND_PHONE
    /**
     * A new dialog is made for each request, and while it is showing, getValidateCode, doBindPhone
     * and doLoginPhone return at once, so only one request runs at a time.
     */
    var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        // Read before initView, because initView and later doSubmit branch on it. It falls back to
        // bind mode when the extra is absent, and actionStart writes this same "type" key.
        viewType = intent.getIntExtra("type", BIND_PHONE)
        initView()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a still-showing dialog from outliving the destroyed window.
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
        // Pairs with the register call in onCreate, so no events reach the activity after
        // destruction.
        EventBus.getDefault().unregister(this)
    }

    override fun initStatusbar() {
        // Any ImmersionBar failure is swallowed, so the title margin below is still applied.
        try {
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar.keyboardEnable(true)
            mImmersionBar.init()
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true).init()
            }
        } catch (e: Exception) {
        }

        val barHeight = DisplayUtils.getStatusBarHeight(this)

        // The cast requires mTitle's parent to be a LinearLayout. The top margin equal to the
        // status bar height keeps the title from drawing under the bar.
        val lp = mTitle.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = barHeight
        mTitle.layoutParams = lp
    }

    private fun initView() {
        // Only bind mode makes the invitation-code row and its divider visible. doSubmit still
        // sends the field's text in either mode whenever it is non-empty.
        if (viewType == BIND_PHONE) {
            val invitedContainer = findViewById<LinearLayout>(R.id.invited_code_container)
            invitedContainer.visibility = View.VISIBLE
            val divider = findViewById<View>(R.id.invited_code_divider)
            divider.visibility  = View.VISIBLE
            val textView = TextView(this)
            textView.text = "已有账号"
            textView.setTextColor(resources.getColor(R.color.dlg_sure_color))
            textView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                    val data = HashMap<String,Any>()
                    data.put("type", LOGIN_PHONE)
                    ARouterUtils.toActivity("/personal/bind_phone", data)
                }

            })

        }
        if (viewType == BIND_PHONE) {
            mTitle.setTitle("绑定手机号")
        } else {
            mTitle.setTitle("绑定手机号")
        }

        val commitBtn = findViewById<TextView>(R.id.btn_commit)
        commitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phoneNum = findViewById<EditText>(R.id.phone_input).text.toString()
                // Only the length is checked, so exactly 11 characters passes and, for example, a
                // 10-character entry shows the format toast without any digit check.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length != 11) {
                    ToastUtil.showMessage("输入的手机号码格式不正确")
                    return
                }
                val validateCode = findViewById<EditText>(R.id.validate_code).text.toString()
                // The code must be exactly 4 characters long. Its content is left to the server to
                // verify.
                if (TextUtils.isEmpty(validateCode) || validateCode.length != 4) {
                    ToastUtil.showMessage("输入的验证码不正确")
                    return
                }
                // The invitation code is optional and unchecked, and an empty value is dropped in
                // doSubmit.
                val invitedCode = findViewById<EditText>(R.id.invited_code).text.toString()
                doSubmit(phoneNum, validateCode, invitedCode)
            }

        })
        val getValidateCodeBtn = findViewById<TextView>(R.id.btn_get_code)
        getValidateCodeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getValidateCode()
            }

        })
    }

    private fun getValidateCode() {
        // A showing dialog means a code request is already in flight.
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(this, "")

        val phoneNum = findViewById<EditText>(R.id.phone_input).text.toString()
        // This check runs after the dialog is created but before it is shown, so an invalid number
        // returns without any request and without a visible dialog.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length != 11) {
            ToastUtil.showMessage("输入的手机号码格式不正确")
            return
        }

        val params = LinkedHashMap<String, String>()
        params["phone"] = phoneNum
        val apiRetrofit = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)

        // The button is disabled before the request, so repeated taps cannot send more codes.
        // Every failure path calls updateContDownView(0) to enable it again.
        findViewById<TextView>(R.id.btn_get_code).setTextColor(resources.getColor(R.color.btn_disable))
        findViewById<TextView>(R.id.btn_get_code).setEnabled(false)

        apiRetrofit.getValidateCode(params).compose(asyncRequest()).subscribe(object : Observer<BaseResult<String>> {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable?) {
                loadingDialog?.show()
            }

            override fun onNext(t: BaseResult<String>?) {
                // A missing result, status or code at any level becomes -1 and is treated as a
                // failure. Only 0 counts as success.
                val code = t?.result?.status?.code ?: -1
                if (code == 0) {
                    ToastUtil.showMessage("获取验证码成功")
                    startCountDown()
                } else {
                    ToastUtil.showMessage("获取验证码失败,请稍后再试:${t?.result?.status?.msg}")
                    // 失败后恢复按钮以便重试
                    updateContDownView(0)
                }
            }

            // Network or parse errors dismiss the dialog themselves, since onComplete does not
            // follow an error, and they restore the button the same way a non-zero status does.
            override fun onError(e: Throwable?) {
                val msg = if (e != null && !TextUtils.isEmpty(e?.message)) ":${e?.message}" else ""
                ToastUtil.showMessage("获取验证码失败,请稍后再试$msg")
                loadingDialog?.dismiss()
                updateContDownView(0)
            }
        })

    }

    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        // Emits 1 to 60, the first at once and then one per second, so the button shows 59s, 58s …
        // down to 0, where it resets. Ticking stops early once lifeCyclerSubject emits.
        Observable.intervalRange(1, VALIDATION_EXPIRE_TIME, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe(object : Consumer<Long> {
                    // Called on the main thread because of observeOn, which matters since
                    // updateContDownView touches views. Tick t=1 shows 59s, and tick t=60 passes
                    // 0, which takes the reset branch.
                    override fun accept(t: Long?) {
                        t?.let {
                            updateContDownView(VALIDATION_EXPIRE_TIME - t)
                        }
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun updateContDownView(t: Long) {
        // Zero or below restores the enabled text, state and color. Positive values only change
        // the label, so the button stays disabled from getValidateCode until the countdown ends.
        if (t <= 0) {
            findViewById<TextView>(R.id.btn_get_code).setEnabled(true)
            findViewById<TextView>(R.id.btn_get_code).text = "获取验证码"
            findViewById<TextView>(R.id.btn_get_code).setTextColor(resources.getColor(R.color.btn_enable))
        } else {
            findViewById<TextView>(R.id.btn_get_code).text = "${t}s"
        }
    }


    private fun doSubmit(phoneNum: String, validateCode: String, invitedCode: String) {

        val params = LinkedHashMap<String, String>()
        params["phone"] = phoneNum
        params["code"] = validateCode
        // The invitation_code key is added only when text was entered, so the server never
        // receives an empty value.
        if (!TextUtils.isEmpty(invitedCode)) {
            params["invitation_code"] = invitedCode
        }
        val personService = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        // Both modes get the same parameter map and service instance; only the success handling
        // differs.
        when (viewType) {
            BIND_PHONE -> {
                doBindPhone(personService, params)
            }

            LOGIN_PHONE -> {
                doLoginPhone(personService, params)
            }
        }
    }

    /**
     * 绑定手机号码
     */
    private fun doBindPhone(personService: PersonCenterService, params: Map<String, String>) {
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(this, "")

        personService.bindPhoneNum(params).compose(asyncRequest()).subscribe(object : Observer<BaseResult<BindPhoneInfo>> {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable?) {
                loadingDialog?.show()
            }

            override fun onNext(t: BaseResult<BindPhoneInfo>?) {
                // A null result chain maps to -1, which shows the failure toast with whatever
                // message is present.
                val code = t?.result?.status?.code ?: -1
                if (code == 0) {
                    val res = t?.result?.data
                    doBindSuccess(res)
                } else {
                    ToastUtil.showMessage("绑定失败:${t?.result?.status?.msg}")
                    // Only status code 81007 opens the already-registered dialog. Every other
                    // failure code stops at the toast.
                    if (code == 81007) {
                        doBindFail()
                    }
                }
            }

            // Unlike getValidateCode, a transport error here shows no toast; it only logs and
            // hides the dialog.
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                loadingDialog?.dismiss()
            }

        })
    }

    private fun doBindFail() {
        val dialog = CustomDialog(this)
        dialog.goneTitle()
        dialog.setCancelBtnText("更换手机号")
        dialog.setSureBtnText("取消")
        dialog.setContent("手机号已注册")
        // The button labeled as change-number fires onCancel and clears all three inputs so the
        // user can start over. The other button only closes the dialog.
        dialog.setCallback(object : CustomDialog.Callback {
            override fun onSure(dialog: Dialog?) {
                dialog?.dismiss()
            }

            override fun onCancel(dialog: Dialog?) {
                //清空数据
                dialog?.dismiss()
                findViewById<EditText>(R.id.phone_input).setText("")
                findViewById<EditText>(R.id.validate_code).setText("")
                findViewById<EditText>(R.id.invited_code).setText("")
            }
        })
        dialog.show()
    }


    /**
     * Any BindEvent with SUCCESS closes this screen, including the ones this activity posts itself
     * in doBindSuccess and doLoginPhone while it is still registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
    fun handleBindEvent(event: BindEvent) {
        if (event.code == BindEvent.SUCCESS) {
            finish()
        }
    }

    private fun doBindSuccess(data: BindPhoneInfo?) {
        // A null data payload skips every step, so the screen stays open with nothing saved or
        // posted.
        data?.let {
            //保存user_id 和手机号到本地 标记绑定手机号
            StorageUtils.setPreference(activity, "config", "user_bind_phone${data?.user_id}", it.phone)

            //登陆操作
            UserUtils.saveUserId(data?.user_id)

            //发送任务事件
            val taskEvent = TaskEvent(TaskEvent.BIND_PHONE)
            // Posted after the phone and user id are stored, so handlers that run during the post
            // can already read the new values.
            EventBus.getDefault().post(taskEvent)

            //通报手机绑定状态更新
            var bindEvent = BindEvent()
            bindEvent.code = BindEvent.SUCCESS
            bindEvent.data = it.phone
            EventBus.getDefault().post(bindEvent)


            //跳转到绑定结果页面
            val param = HashMap<String, Any>()
            param["data"] = it
            // The whole BindPhoneInfo is handed to the result page under the "data" key before
            // this screen finishes.
            ARouterUtils.toActivity("/personal/bind_result", param)

            finish()
        }

    }

    /**
     * 简单的登陆直接覆盖本地数据
     */
    private fun doLoginPhone(personService: PersonCenterService, params: Map<String, String>) {
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(this, "")

        personService.bindPhoneNum(params).compose(asyncRequest()).subscribe(object : Observer<BaseResult<BindPhoneInfo>> {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable?) {
                loadingDialog?.show()
            }

            // Login mode calls the same bindPhoneNum endpoint as binding. It writes no phone
            // preference and posts no TaskEvent.
            override fun onNext(t: BaseResult<BindPhoneInfo>?) {
                val code = t?.result?.status?.code ?: -1
                if (code == 0) {
                    // If data is missing, a null user id is still passed to saveUserId.
                    var userId = t?.result?.data?.user_id
                    UserUtils.saveUserId(userId)

                    //覆盖了本地的用户数据 通知其它地方刷新
                    val bindEvent = BindEvent()
                    bindEvent.code = BindEvent.SUCCESS
                    // This BindEvent carries no data, unlike the bind path, which puts the phone
                    // in it.
                    EventBus.getDefault().post(bindEvent)

                    finish()
                } else {
                    ToastUtil.showMessage("登录失败:${t?.result?.status?.msg}")
                }
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                loadingDialog?.dismiss()
            }

        })
    }

    companion object {
        const val BIND_PHONE = 1
        const val LOGIN_PHONE = 2
        const val VALIDATION_EXPIRE_TIME: Long = 60

        /**
         * Starts the screen with the mode under the same "type" key that onCreate reads, for
         * example BIND_PHONE or LOGIN_PHONE.
         */
        fun actionStart(activity: Activity, type: Int) {
            val intent = Intent(activity, BindPhoneActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }
}
