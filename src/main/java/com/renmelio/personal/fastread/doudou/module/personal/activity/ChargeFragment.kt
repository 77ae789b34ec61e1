/*
 * Shows a two-column grid of priced options that either recharges coins or buys an ad-free period,
 * with the mode taken from the fragment arguments. Each onResume fetches the option list from the
 * endpoint for that mode and, in recharge mode only, the account balance. Tapping an option opens
 * PayTypeSelectDialog. The result comes back as a PayActionEvent over EventBus, received only
 * between onAttach and onDetach. The handler records the purchase through EventUtils, then either
 * refreshes the balance or offers a retry built from the pay info stored in MMKVDefaultManager
 * plus the day count kept by the last ad-removal choice.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.dl7.recycler.divider.GridDivider
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.pay.AliPayHelper
import com.renmelio.common.fastread.doudou.common.business.pay.PayTypeSelectDialog
import com.renmelio.common.fastread.doudou.common.business.pay.WxPayHelper
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams
import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.view.BetterRecyclerView
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.adapter.RechargeAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.AccountInfo
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.ss.android.common.lib.EventUtils

import java.util.LinkedHashMap

import me.drakeet.support.toast.ToastCompat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChargeFragment : BaseFragment() {
    //充值
    companion object {
        /**
         * Mode values are stored under KEY_TYPE, and setPurchase compares against the literals 1
         * and 2, so these numbers must stay as they are.
         */
        const val TYPE_CHARGE = 1
        //去广告
        const val TYPE_REMOVE_AD = 2

        /**
         * The mode goes into the arguments bundle, so a recreated fragment keeps it; onCreate
         * reads it back.
         */
        @JvmStatic
        fun newInstance(type: Int): ChargeFragment {
            val fragment = ChargeFragment()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A bundle without the key falls back to TYPE_CHARGE, the same as the field default.
            type = it.getInt(KEY_TYPE, TYPE_CHARGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_charge,container,false)
    }

    override fun onResume() {
        super.onResume()

        // Only ad-removal mode replaces the tip texts; recharge mode keeps the layout's texts.
        if (type == TYPE_REMOVE_AD) {
            val tips_title = view!!.findViewById<TextView>(R.id.tips_title)
            tips_title.text = context?.getString(R.string.tips_title_remove_ad)
            val tips = view!!.findViewById<TextView>(R.id.tips)
            tips.text =  context?.getString(R.string.tips_remove_ad)
        }

        // Both requests run on every resume, so the list and balance are refreshed whenever the
        // fragment returns to the foreground.
        loadPayConfig()
        loadUserInfo()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is paired with the unregister in onDetach, so pay results are delivered only while
        // the fragment is attached.
        EventBus.getDefault().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyler_view = view!!.findViewById<BetterRecyclerView>(R.id.recyler_view)
        // The divider is added once here rather than in initPayConfigs, which runs on every
        // resume, so dividers do not pile up when the list is rebuilt.
        recyler_view.addItemDecoration(GridDivider(DisplayUtils.dip2px(context, 11f), DisplayUtils.dip2px(context, 9f), COLUM_COUNT, false))
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    private fun loadPayConfig() {
        val service = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        val payConfig = if (type == TYPE_REMOVE_AD) service.noADPayConfig else service.payConfig
        payConfig.compose(asyncRequest()).subscribe(object : Observer<BaseResult<List<PayConfig>>> {
            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(baseBean: BaseResult<List<PayConfig>>?) {
                // A result without data shows the server's status message; a missing status makes
                // the text end in "null".
                val datas = baseBean?.result?.data
                if (datas != null) {
                    initPayConfigs(datas)
                } else {
                    ToastUtil.showMessage("获取充值配置信息失败 " + baseBean?.result?.status?.msg)
                }
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                ToastUtil.showMessage("获取充值配置信息失败")
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * 初始化充值配置
     */
    private fun initPayConfigs(lists: List<PayConfig>) {
        // A new adapter and layout manager replace the old ones on each call, because
        // loadPayConfig runs on every resume.
        val adapter = RechargeAdapter(context, lists, type)
        // This must be set before layout, because the span lookup reads this field rather than the
        // list.
        itemCount = lists.size
        val layoutManager = GridLayoutManager(context, COLUM_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With an odd count, the last option spans both columns. For 5 options, position 4
                // gets span 2 and positions 0-3 get 1; with 4 options every item gets 1.
                return if (position == itemCount - 1 && itemCount % 2 == 1) COLUM_COUNT else 1
            }
        }
        view!!.findViewById<BetterRecyclerView>(R.id.recyler_view).adapter = adapter
        view!!.findViewById<BetterRecyclerView>(R.id.recyler_view).layoutManager = layoutManager
        adapter.setOnItemClickListener(object : OnRecyclerViewItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val config = lists[position]
                if (type == TYPE_REMOVE_AD) {
                    doNoADs(config)
                } else {
                    doPay(config)
                }
            }
        })
    }

    /**
     * 去广告
     */
    private fun doNoADs(config: PayConfig) {
        // The day count is kept because rePay needs it and the stored pay info has no day field.
        // total_fee is passed unscaled, unlike in doPay.
        day = config.pay_day.toInt()
        PayTypeSelectDialog.show(activity, config.total_fee.toInt(), 0, config.pay_day.toInt(), 2)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePayActionEvent(event: PayActionEvent) {
        // Events with this error code are ignored entirely: no statistics, no toast and no dialog.
        if (event.errCode == 8188889) {
            return
        }
        // Statistics are recorded for both success and failure before the UI reacts.
        setPurchase(event)
        if (event.isSuccess) {
            ToastCompat.makeText(Xutils.getContext(), R.string.ali_pay_result_success, Toast.LENGTH_SHORT).show()
            // In ad-removal mode, loadUserInfo returns without making a request.
            loadUserInfo()
        } else {
            CustomDialog.show(activity, "失败", "充值失败，请重新充值！", object : CustomDialog.Callback {
                override fun onSure(dialog: Dialog) {
                    // Retries with the last stored order instead of reopening the selection
                    // dialog.
                    rePay()
                    dialog.dismiss()
                }

                override fun onCancel(dialog: Dialog) {
                    dialog.dismiss()
                }

            }, false).setCancelBtnText("知道了").setSureBtnText("重新充值")
        }
    }

    /**
     * Maps payment 1 or 2 and the fragment mode to labels for EventUtils.setPurchase. Any other
     * payment or mode only logs a warning and records nothing.
     */
    private fun setPurchase(action: PayActionEvent) {
        val payment: String
        if (action.payment == 1) {
            payment = "微信"
        } else if (action.payment == 2) {
            payment = "支付宝"
        } else {
            Log.w("Purchase", "头条支付统计，错误")
            return
        }
        val name: String
        if (type == 2) {
            name = "免广告"
        } else if (type == 1) {
            name = "充值"
        } else {
            Log.w("Purchase", "头条支付统计，错误")
            return
        }
        //发送支付结果，进行头条统计
        val manager = MMKVDefaultManager.getInstance()
        val payInfo = manager.getPayInfo()
        if (payInfo.isNullOrBlank()) {
            return
        }
        // The stored pay info is "#"-separated as coin#total_fee#pay_type, with an optional fourth
        // field, buy_type. Trailing empty pieces are dropped, so "100#600#6#" yields three fields
        // and buy_type 0. At least three numeric fields are needed here.
        val strings = payInfo!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }
        val coin= strings[0].toInt()
        val total_fee= strings[1].toInt()
        val pay_type = strings[2].toInt()
        val buy_type = if(strings.size > 3) strings[3].toInt() else 0
        // Integer division applies to the fee: 600 reports 6, and 650 also reports 6.
        EventUtils.setPurchase(null, name, "id_" + type, 1, payment, "rmb", action.isSuccess, (total_fee / 100))
    }

    /**
     * Rebuilds an order from the stored pay info and sends it straight to the helper for its
     * pay_type, skipping the selection dialog.
     */
    private fun rePay() {
        val manager = MMKVDefaultManager.getInstance()
        val payInfo = manager.getPayInfo()
        if (TextUtils.isEmpty(payInfo)){
            return
        }
        val strings = payInfo!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }
        val coin= strings[0].toInt()
        val total_fee= strings[1].toInt()
        val pay_type = strings[2].toInt()
        val buy_type = if(strings.size > 3) strings[3].toInt() else 0
        val params = OrderRequestParams()
        params.coin = coin
        // day comes from the last doNoADs call and stays 0 if only recharge options were chosen.
        params.day = day
        params.total_fee = total_fee
        params.pay_type = pay_type
        params.business_type = buy_type
        params.book_id = StorageUtils.getPreference(context, "config", "charge_book_id", "")
        // pay_type 6 goes to AliPayHelper and 5 goes to WxPayHelper; any other value sends
        // nothing.
        if (pay_type == 6){
            AliPayHelper(activity).payAction(params)
        }else if(pay_type == 5){
            WxPayHelper(activity).payAction(params)
        }
    }

    /**
     * 充值
     */
    private fun doPay(config: PayConfig) {
        // pay_fee is multiplied by 100 before it reaches the dialog, so 6 becomes 600. setPurchase
        // divides this factor back out.
        PayTypeSelectDialog.show(activity,config.pay_fee.toInt()*100, config.coin.toInt())
    }

    private fun loadUserInfo() {
        // The balance is shown only in recharge mode; otherwise total_view keeps its layout
        // visibility.
        if (type != TYPE_CHARGE) {
            return
        }
        val total_view = view!!.findViewById<TextView>(R.id.total_view)
        total_view.visibility = View.VISIBLE
        val instance = RetrofitHelper.getInstance()
        val hashMap = LinkedHashMap<String, String>()
        // Of the three flags, only account info is requested, which is the only part onNext reads.
        hashMap.put("get_master_info", "0")
        hashMap.put("get_account_info", "1")
        hashMap.put("get_phone_info", "0")
        instance.createService(PersonCenterService::class.java).getUserBaseInfo(hashMap).compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<UserData>> {
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(baseBean: BaseResult<UserData>?) {
                        val info = baseBean?.result?.data?.account_info
                        if (info != null){
                            updateTotalAmountView(info)
                        }
                    }

                    override fun onError(e: Throwable?) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    private fun updateTotalAmountView(info: AccountInfo) {
        val balanceStr = info.account_balance;
        val ssb = SpannableStringBuilder();
        ssb.append("我的金额：" + balanceStr + " 金币");
        val blance_color = mContext.resources.getColor(R.color.color_my_coin);
        // The prefix "我的金额：" is exactly 5 characters, so the span colors only the balance. For
        // "120" it covers indices 5 to 8.
        ssb.setSpan(ForegroundColorSpan(blance_color), 5, 5 + balanceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view!!.findViewById<TextView>(R.id.total_view).text = ssb;
    }

    /**
     * Day count of the last selected ad-removal option, read by rePay.
     */
    private var day = 0
    /**
     * Shared by the grid, the divider and the full-width span of an odd last item.
     */
    private val COLUM_COUNT = 2
    // 配置项的数量
    private var itemCount = 0
    //不同的功能需要展示不同的tips，使用type做区分
    private var type = TYPE_CHARGE
}
