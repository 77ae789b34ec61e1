/*
 * Fetches one ad material for the config's ad position and shows it as an own ad. The reply
 * arrives on the main thread. On success the material is copied into a clone of the config and
 * handed to OwnAdUtils.fetchSplashAd, and any bad reply or stream error goes to onFailed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADsService
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.BXMAdRequestParams
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.BxmAdRetrofit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 变现猫广告：请求素材后按自有广告展示
 */
object BxmAdUtils {

    fun fetchBxmAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        val params = BXMAdRequestParams()
        params.adPositionId = adConfig.ad_position_id
        BxmAdRetrofit.instance.createService(ADsService::class.java)
                .getBxmAd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    val material = bean?.data
                    // A null reply, a non-zero code, missing material or a finishing activity all
                    // count as failure.
                    if (bean == null || bean.code != 0 || material == null || activity.isFinishing) {
                        onFailed(activity, adContainer, adConfig, adStyle, layout, listener)
                        return@subscribe
                    }
                    // The clone leaves the caller's config unchanged; a null material title or
                    // description falls back to the config's own.
                    val ownAdConfig = adConfig.clone()
                    ownAdConfig.ad_image_url = material.imgUrl
                    ownAdConfig.ad_image_jump = material.clickUrl
                    ownAdConfig.title = material.title ?: adConfig.title
                    ownAdConfig.description = material.description ?: adConfig.description
                    OwnAdUtils.fetchSplashAd(activity, adContainer, ownAdConfig, null, adStyle, layout, listener)
                }, { e ->
                    Log.e("BxmAdUtils", "fetchBxmAd: $e")
                    onFailed(activity, adContainer, adConfig, adStyle, layout, listener)
                })
    }

    private fun onFailed(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        // A non-zero adStyle hands the slot to AdUtils.fetchAdFailed with the same arguments;
        // style 0 only tells the listener.
        if (adStyle != 0) {
            AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, listener)
        } else {
            listener?.onAdLoadFailed()
        }
    }
}
