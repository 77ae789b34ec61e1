/*
 * Shows the bonus pool amount and the user's bean balance, and lets the user exchange beans
 * entered in an input field. The pool comes from the "data" parcelable extra set by aciontStart.
 * If reading that extra throws, the pool is fetched from the server instead, and both paths end in
 * initData, which binds the views and the exchange button. A click validates the input, doChange
 * checks it against the balance and posts the exchange, and a successful reply goes to
 * switchSuccess, which hides the input and button and shows the new numbers. The lateinit
 * bonusPool is the state all of these methods share.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import io.reactivex.disposables.Disposable
import io.reactivex.Observer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BonusPool
import com.renmelio.personal.fastread.doudou.module.personal.bean.ExchangeResult
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

@Route(path = "/personal/bonus_open")
class BonusOpenActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun aciontStart(activity: Activity,bonusPool: BonusPool?){
            // Through this method a null pool opens no screen.
            if (bonusPool == null) return
            val starter = Intent(activity, BonusOpenActivity::class.java)
            starter.putExtra("data", bonusPool)
            activity.startActivity(starter)
        }
    }

    /**
     * Set either from the intent extra or by loadBonusPoolInfo. initData checks isInitialized
     * before reading it. doChange and switchSuccess are reached only through the button that
     * initData binds after that check, so they always see it set.
     */
    lateinit var bonusPool:BonusPool

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonus_open)
        setTitle("分红池")
        try {
            // A missing extra leaves pool null and finishes the activity. Only an exception while
            // reading the extra triggers the server query in the catch block.
            val pool = intent?.getParcelableExtra<BonusPool?>("data")
            pool?.apply {
                bonusPool = this
            }?:run{
                finish()
            }
        }catch (e:Exception){
            loadBonusPoolInfo()
        }finally {
            // Runs on every path. When the pool is not set yet, initData returns early, and the
            // query's onNext calls it again later.
            initData()
        }
    }

    private fun initData() {
        // No pool yet (missing extra, or still loading): nothing to show until one arrives.
        if (!::bonusPool.isInitialized) return
        // 计算展示数字的部分
        val format = formatYuan(bonusPool.residue_amount?.toIntOrNull()?:0)
        findViewById<TextView>(R.id.countView).text = format.total
        findViewById<TextView>(R.id.txt2).text = format.unit

        findViewById<TextView>(R.id.beanCount).text = String.format(getString(R.string.left_bean_format),bonusPool.account_info?.beans_balance?:"0")
        findViewById<SuperTextView>(R.id.btn_change).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val inputNumber = findViewById<EditText>(R.id.input)
                val value = inputNumber.text.toString()
                // The nine-character cap keeps an all-digit value, at most 999999999, below Int's
                // maximum, so toInt cannot overflow on such input.
                val validInput = !TextUtils.isEmpty(value) && value.length <= 9
                if (!validInput){
                    ToastUtil.showMessage("请输入有效的兑换数量")
                    return
                }
               doChange(value.toInt())
            }

        })

    }

    override fun initStatusbar() {
        super.initStatusbar()
        mImmersionBar.keyboardEnable(true)
    }

    /**
     * 执行兑换
     */
    private fun doChange(input:Int){
       // A missing balance counts as 0, so any positive input is rejected. For example, with a
       // balance of "500", an input of 600 shows the toast, while 200 goes on to the request.
       val canExchange = bonusPool.account_info?.beans_balance?.toInt() ?:0
        if (input > canExchange){
            ToastUtil.showMessage("可兑换金豆小于输入数量")
            return
        }
        val params = mutableMapOf<String, String>()
        params["beans"]=input.toString()
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
            .exchangeBeans(params)
            .compose(asyncRequest())
            .subscribe(object: Observer<BaseResult<ExchangeResult?>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(t: BaseResult<ExchangeResult?>?) {
                // A missing status maps to -1, so only code 0 with non-null data counts as
                // success. Anything else shows the server's message.
                val code = t?.result?.status?.code?:-1
                val result = t?.result?.data
                if (code ==0 && result != null){
                    switchSuccess(result)

                }else{
                    ToastUtil.showMessage("兑换失败: ${t?.result?.status?.msg}")
                }
            }

            override fun onError(e: Throwable?) {
                ToastUtil.showMessage("兑换失败")
                e?.printStackTrace()
            }

        })
    }

    /**
     * 兑换成功后的逻辑表现
     * 1 输入框隐藏
     * 2 兑换按钮隐藏
     * 3 标题显示修改
     * 4 分红池展示修改
     * 5 我的金豆修剪
     */
    private fun switchSuccess(result: ExchangeResult) {
        findViewById<EditText>(R.id.input).visibility = View.GONE
        findViewById<SuperTextView>(R.id.btn_change).visibility = View.GONE

        findViewById<TextView>(R.id.title_count).setText(R.string.title_change_success)

        // The amount is divided by 100 and shown with two decimals, so 1234 becomes "12.34".
        findViewById<TextView>(R.id.countView).text = String.format("%1$.2f",result.amount.toFloat()/100)
        // Remaining beans are the balance stored in bonusPool minus the exchanged beans, for
        // example 500 - 200 = 300. bonusPool itself is left unchanged.
        val left = bonusPool.account_info.beans_balance.toInt()-result.beans
        findViewById<TextView>(R.id.beanCount).text = String.format(getString(R.string.left_bean_format),left.toString())
    }


    /**
     * 当兑换方式进入的时候，需要查询当前分红池的金额
     */
    private fun loadBonusPoolInfo(){
        val personCenter = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        personCenter.getBonuspools().compose(asyncRequest()).subscribe(object : Observer<BaseResult<BonusPool>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(t: BaseResult<BonusPool>?) {
                // A reply without data returns here and leaves the screen as it is.
                val data = t?.result?.data?:return
                bonusPool = data
                // Reruns initData, which now passes its isInitialized check and binds the views
                // and the button.
                initData()
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }
        })
    }
}
