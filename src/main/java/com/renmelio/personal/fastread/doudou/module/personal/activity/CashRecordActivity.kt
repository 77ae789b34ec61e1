/*
 * Lists the user's cash withdrawal records fetched from the server. init binds dataList to a
 * CashRecordAdapter on the recycler view, wires the empty layout's retry to getData, and makes the
 * first request. getData enqueues the call, then either puts the empty layout into an empty or
 * error status or replaces dataList's contents and refreshes the adapter. onResume and onPause
 * report the start and end of the page to Umeng analytics.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.net.ResponseData
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.view.BetterRecyclerView
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.adapter.CashRecordAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService
import com.umeng.analytics.MobclickAgent

import retrofit2.Call

/**
 * 现金提取记录页面
 */
@Route(path = "/personal/cash_record")
class CashRecordActivity : BaseActivity(){

    companion object {
        fun actionStart(context: Context) {
            val starter = Intent(context, CashRecordActivity::class.java)
            context.startActivity(starter)
        }
    }

    lateinit var mAdapter : CashRecordAdapter
    /**
     * Mutated in place and never reassigned, so the list handed to the adapter in init is the same
     * one that getData fills.
     */
    var dataList: MutableList<CashRecordInfo> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的零钱")
        setContentView(R.layout.activity_encash_record)
        // Must follow setContentView, because init looks up the recycler view and the empty layout
        // by id.
        init()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // The page key is the class's simple name, so onPageStart and onPageEnd report under the
        // same name.
        MobclickAgent.onPageStart(javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(javaClass.simpleName)
    }

    protected fun init() {
        mAdapter = CashRecordAdapter(getActivity(), dataList)
        RecyclerViewHelper.initRecyclerViewV(getActivity(), findViewById<BetterRecyclerView>(R.id.recyler_view), false, mAdapter)
        findViewById<EmptyLayout>(R.id.empty_layout).setRetryListener(object : EmptyLayout.OnRetryListener {
            override fun onRetry() {
                // Retry reissues the same request. A later success or failure then updates the
                // empty layout again.
                getData()
            }
        })

        getData()
    }

    /**
     * 获取兑换记录
     */
    private fun getData() {
        val personCenterservice = RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
        personCenterservice.cashRecord.enqueue(object : SuperCallBack<List<CashRecordInfo>?>() {
            override fun onSuccess(call: Call<ResponseData<List<CashRecordInfo>?>>, data: List<CashRecordInfo>?) {
                // A null or empty list shows the empty status 3.
                if (data == null || data.isEmpty()) {
                    findViewById<EmptyLayout>(R.id.empty_layout)?.setEmptyStatus(3)
                } else {
                    // With data present, the empty layout is hidden, including after a successful
                    // retry.
                    findViewById<EmptyLayout>(R.id.empty_layout)?.visibility = View.GONE
                    // Clearing first means a repeated load replaces the records instead of
                    // appending duplicates.
                    dataList.clear()
                    dataList.addAll(data)
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<ResponseData<List<CashRecordInfo>?>>, t: Throwable) {
                // The base callback's failure handling runs first, and then the error status is
                // shown.
                super.onFailure(call, t)
                // A failure shows status 2, the one that offers retry.
                findViewById<EmptyLayout>(R.id.empty_layout)?.setEmptyStatus(2)
            }
        })
    }

}
