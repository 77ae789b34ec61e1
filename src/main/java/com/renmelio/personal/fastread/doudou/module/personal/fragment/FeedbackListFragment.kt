/*
 * Shows the current user's feedback list in a BaseListFragment backed by MyFeedbackAdapter.
 * Loading starts once the activity is created, and the response goes to the base class's
 * showContent. Each response also clears the per-user unread feedback flag and posts
 * RedPointEvent.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import io.reactivex.disposables.Disposable

import android.os.Bundle

import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.personal.fastread.doudou.module.personal.activity.MyFeedbackAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import org.greenrobot.eventbus.EventBus

class FeedbackListFragment : BaseListFragment<FeedbackBean>() {
    override fun provideAdapter(): MyFeedbackAdapter {
        // activity!! requires the fragment to be attached and throws otherwise, and the adapter
        // shares the base class's mList.
        return MyFeedbackAdapter(activity!!, mList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load uses a fresh default PageRequestParams.
        getContentAysnc(PageRequestParams())
    }

    override fun getContentAysnc(pageRequestParams: PageRequestParams?) {
        // The request is composed with the base class's asyncRequest before subscribing.
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
            .feedbackList().compose(asyncRequest())
            .subscribe(object : BaseObserver<List<FeedbackBean>?>() {
                override fun onResponse(baseResult: BaseResult<List<FeedbackBean>?>?, data: List<FeedbackBean>?, disposable: Disposable?) {
                    showContent(baseResult)
                    // Writing false under the user-specific key marks feedback as read, and
                    // RedPointEvent lets subscribers refresh their red dots.
                    StorageUtils.setPreference(activity!!,"config","is_read_feedback_${UserUtils.getUserId()}",false)
                    EventBus.getDefault().post(RedPointEvent())
                }
            })
    }


}
