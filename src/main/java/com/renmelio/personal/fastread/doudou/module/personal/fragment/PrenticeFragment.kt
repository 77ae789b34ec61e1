/*
 * Lists the current user's prentices as UserBeans through MyPrenticesAdapter on top of
 * BaseListFragment. The first page is requested when the activity is created, and every response
 * is handed to the base class's showContent.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import io.reactivex.disposables.Disposable

import android.os.Bundle

import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.personal.fastread.doudou.module.personal.adapter.MyPrenticesAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

class PrenticeFragment : BaseListFragment<UserBean>() {
    override fun provideAdapter(): MyPrenticesAdapter {
        // activity!! throws if the fragment is detached, and the adapter shares mList with the
        // base list.
        val myPrenticesAdapter = MyPrenticesAdapter(activity!!,
                mList)
        // Replaces the adapter's no-more-data text before the adapter is handed to the base list.
        myPrenticesAdapter.setNoMoreDataDesc("")
        return myPrenticesAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Default PageRequestParams for the initial load.
        getContentAysnc(PageRequestParams())
    }

    override fun getContentAysnc(pageRequestParams: PageRequestParams?) {
        // Unlike the feedback list, this call forwards the page params to getPrenticesList, so
        // paging follows whatever the caller passes.
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .getPrenticesList(pageRequestParams).compose(asyncRequest())
                .subscribe(object : BaseObserver<List<UserBean>?>() {
                    override fun onResponse(baseResult: BaseResult<List<UserBean>?>?, data: List<UserBean>?, disposable: Disposable?) {
                        // Result handling is left entirely to showContent, and nothing else
                        // happens per response.
                        showContent(baseResult)
                    }
                })
    }


}
