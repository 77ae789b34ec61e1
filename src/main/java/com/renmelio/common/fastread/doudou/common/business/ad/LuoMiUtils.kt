/*
 * Puts a CenBanner into the container through the shared showAdView, with the slot deciding its
 * height; the splash also runs the shared five-second startSplashCountdown.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.hz.yl.b.mian.CenBanner
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils

/**
 * 洛米广告：开屏、banner、原生、原生大图
 */
object LuoMiUtils {

    fun fetchSplashAd(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        showAdView(activity, adContainer, CenBanner(activity), adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), listener)
        startSplashCountdown(activity, skipContainer, listener)
    }

    fun fetchBannerAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        // The banner gets a fixed 50 dp height, while the native slot below wraps the view's
        // content.
        showAdView(activity, adContainer, CenBanner(activity), adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 50f)), listener)
    }

    fun fetchNativeAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        showAdView(activity, adContainer, CenBanner(activity), adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), listener)
    }

    fun fetchBigNativeAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        // The height keeps a 16:9 shape from the screen width using integer math, so a width of
        // 1080 px gives 9720 / 16 = 607 px.
        showAdView(activity, adContainer, CenBanner(activity), adConfig, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenWidth(activity) * 9 / 16), listener)
    }
}
