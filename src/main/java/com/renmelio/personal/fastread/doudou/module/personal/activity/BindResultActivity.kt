/*
 * Shows the result of binding a phone: the account nickname, a masked phone number and an amount,
 * all taken from the BindPhoneInfo that actionStart puts in the "data" extra. The update button
 * opens the security check route with the current phone under request code 100. onActivityResult
 * then stores the returned phone in mPhone and redraws the masked number.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo
import java.util.HashMap

@Route(path = "/personal/bind_result")
class BindResultActivity : BaseActivity() {
    /**
     * Holds the unmasked number that is sent to the security check page; it stays empty if the
     * extra is missing.
     */
    var mPhone: String = ""

    companion object {
        fun actionStart(activity: Activity, bindPhoneInfo: BindPhoneInfo) {
            val intent = Intent(activity, BindResultActivity::class.java)
            intent.putExtra("data", bindPhoneInfo)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_result)

        // 处理页面数据
        val bindPhoneInfo = intent.getParcelableExtra<BindPhoneInfo>("data")
        bindPhoneInfo?.let {
            mPhone = it.phone
            findViewById<TextView>(R.id.account).text = String.format(getString(R.string.bind_phone_result_account), bindPhoneInfo.nickname)
            findViewById<TextView>(R.id.phoneText).text = String.format(getString(R.string.bind_phone_result_phone),
                Utils.securityShowPhone(it.phone))
            // rmb is divided by 100 and shown with two decimals, so rmb 1234 shows "12.34".
            findViewById<TextView>(R.id.total_amount).text = String.format("%1\$.2f", it.rmb.toFloat() / 100)
        }
        mTitle.title = "绑定手机号"
        findViewById<TextView>(R.id.update_phone).setOnClickListener {
            val map = HashMap<String, String>()
            map["phone"] = mPhone
            // onActivityResult does not check request code 100.
            ARouterUtils.toActivityForResult(this, "/personal/security_check", map, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result that carries data is treated as a new phone number, whatever the request
        // code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 更新页面的手机号
            mPhone = data.getStringExtra("phone")
            findViewById<TextView>(R.id.phoneText).text = String.format(getString(R.string.bind_phone_result_phone),
                Utils.securityShowPhone(mPhone))
        }
    }

}
