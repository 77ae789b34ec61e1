/*
 * Builds an SDK view for a splash, banner or native slot and passes it to showAdView. The height
 * depends on the slot: the full container, 50 dp, or the view's own content. The splash also runs
 * startSplashCountdown, which updates the skip label each second for five seconds and then closes
 * the ad. Both helpers are internal and are also used by LuoMiUtils.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.nativ.NativeExpressADView
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask

/**
 * 广点通：开屏、banner、原生模板
 */
object GdtAdUtils {

    fun fetchSplashAd(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        val adView = NativeExpressADView(activity)
        showAdView(activity, adContainer, adView, adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), listener)
        startSplashCountdown(activity, skipContainer, listener)
    }

    fun fetchBannerAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        val adView = BannerView(activity)
        showAdView(activity, adContainer, adView, adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 50f)), listener)
    }

    fun fetchNativeAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        val adView = NativeExpressADView(activity)
        showAdView(activity, adContainer, adView, adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), listener)
    }
}

/**
 * 第三方广告的 View 放进容器：先销毁旧广告，View 记在容器的 tag 上供 AdUtils.destroyAd 释放，统计展示与点击
 */
internal fun showAdView(activity: Activity, adContainer: ViewGroup?, adView: View, adConfig: ADConfigBean,
                        params: ViewGroup.LayoutParams, listener: BaseAdListener?) {
    // A missing container is replaced by a new, unattached FrameLayout, which still reaches the
    // listener.
    val container = adContainer ?: FrameLayout(activity)
    // destroyAd runs before the tag is overwritten, so the previous ad view is still found and
    // released.
    AdUtils.destroyAd(container)
    container.removeAllViews()
    container.addView(adView, params)
    container.tag = adView
    adView.setOnClickListener {
        AdUtils.pVUVAd("ad_click", adConfig)
        listener?.onAdClicked()
    }
    AdUtils.pVUVAd("ad_show", adConfig)
    listener?.onAdLoadSucceeded(container)
}

/**
 * 开屏广告 5 秒倒计时，倒计时在主线程更新跳过按钮，结束时回调 onADClosed
 */
internal fun startSplashCountdown(activity: Activity, skipContainer: TextView?, listener: BaseAdListener?) {
    // Worked through: 5 is shown at once, and the ticks at 1, 2, 3 and 4 s show 4, 3, 2 and 1; the
    // tick at 5 s reaches 0, cancels the timer and calls onADClosed.
    var seconds = 5
    skipContainer?.text = String.format(activity.getString(R.string.ad_click_to_skip), seconds)
    (listener as? SplashAdListener)?.isShowSkipView(true)
    // A daemon Timer, so it never keeps the process alive.
    val timer = Timer(true)
    timer.schedule(object : TimerTask() {
        override fun run() {
            // Each tick hops to the main thread, so seconds and the label are only touched there.
            AndroidSchedulers.mainThread().scheduleDirect {
                seconds--
                if (seconds <= 0) {
                    timer.cancel()
                    listener?.onADClosed()
                } else {
                    skipContainer?.text = String.format(activity.getString(R.string.ad_click_to_skip), seconds)
                }
            }
        }
    }, 1000, 1000)
    (listener as? SplashAdListener)?.onFastADClosed(timer)
}
