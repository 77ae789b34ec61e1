/*
 * Puts a fixed ad layout showing the config title into a container and reports it as shown and
 * loaded. A TorchNativeAdLoader is stored as the container's tag, so that AdUtils.destroyAd can
 * release it on the next fetch.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ak.torch.shell.nati.TorchNativeAdLoader
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

/**
 * 360 原生广告，展示在 layout_360_ad_container 中，加载器记在容器的 tag 上由 AdUtils.destroyAd 释放
 */
object Ad360Utils {

    fun fetchAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, position: Int, fetchFrom: Int, listener: BaseAdListener?) {
        // Without a container a new FrameLayout is built; it is never attached here, but it is
        // still handed to the listener.
        val container = adContainer ?: FrameLayout(activity)
        val loader = TorchNativeAdLoader()
        val adView = View.inflate(activity, R.layout.layout_360_ad_container, null)
        adView.findViewById<TextView>(R.id.ad_360_title)?.text = adConfig.title ?: ""
        // This runs before the tag is replaced, so destroyAd still finds the previous ad's loader.
        AdUtils.destroyAd(container)
        container.removeAllViews()
        container.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.resources.getDimensionPixelSize(R.dimen.px_720)))
        container.tag = loader
        adView.setOnClickListener {
            AdUtils.pVUVAd("ad_click", adConfig)
            listener?.onAdClicked()
        }
        AdUtils.pVUVAd("ad_show", adConfig)
        listener?.onAdLoadSucceeded(container)
    }
}
