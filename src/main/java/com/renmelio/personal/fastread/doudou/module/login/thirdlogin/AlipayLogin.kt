/*
 * Runs an Alipay authorization on an RxJava io thread and reports the outcome as a BindInfo posted
 * on the default EventBus. bindAliPayUser is the entry point. It calls doBindAlipayUser, which
 * calls auth. auth builds the auth string, appends the caller's sign, calls the SDK's AuthTask,
 * and wraps the returned map. doBindAlipayUser then checks that result and fills in the BindInfo.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin

import io.reactivex.schedulers.Schedulers

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.alipay.sdk.app.AuthTask
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.personal.fastread.doudou.R

import org.greenrobot.eventbus.EventBus

class AlipayLogin(private val activity: Activity) {
    /**
     * The app id is read once from string resources when the object is constructed.
     */
    private var appId: String = activity.getString(R.string.alipay_app_id_withdraw)
    private val PID ="YOUR_ALIPAY_PID"

    private fun doBindAlipayUser( sign:String,targetId:String):com.renmelio.common.fastread.doudou.common.business.event.BindInfo{

        var bindInfo= com.renmelio.common.fastread.doudou.common.business.event.BindInfo(false);
        // Type "2" is set on every BindInfo built here, whether or not binding succeeds.
        bindInfo.type="2"

        var authResult =auth(sign,targetId)

        var resultStatus = authResult.getResultStatus();
        // Success requires both string matches. Otherwise the BindInfo keeps result false and
        // carries no ids.
        if (TextUtils.equals(resultStatus, "9000")
            && TextUtils.equals(authResult.getResultCode(), "200")
        ) {
            bindInfo.result=true
            bindInfo.authorization_id= authResult.authCode
            bindInfo.type_user_id= authResult.alipayOpenId
            return bindInfo;
        }
        Log.i("test", "authCode == null")

        return bindInfo;

    }

    /**
     * Nothing is returned; the resulting BindInfo, success or failure, goes to EventBus.getDefault().post from
     * inside the Runnable.
     */
    fun bindAliPayUser( sign:String,targetId:String) {
        // authV2 runs synchronously, so the work runs on the io scheduler. The event is therefore
        // posted from that background thread.
        Schedulers.io().scheduleDirect(Runnable {
            var bindInfo = doBindAlipayUser(sign, targetId)
            EventBus.getDefault().post(bindInfo)
        })
    }

    private fun auth(sign:String,targetId:String): AuthResult {
        val authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(
            PID,
            appId,
            targetId,
            true
        )
        // The sign comes from the caller and is joined with '&' after the built parameters.
        val authInfo = OrderInfoUtil2_0.buildOrderParam(authInfoMap) + "&" + sign
        val authTask = AuthTask(activity)
        // The second argument turns off the SDK's loading indicator.
        val result = authTask.authV2(authInfo, false)

        // only the keys are logged; the values carry the auth code
        for (key in result.keys) {
            Log.i("test", key)
        }
        val authResult =  AuthResult(result, true)
        val resultStatus = authResult.resultStatus
        return authResult
    }

}
