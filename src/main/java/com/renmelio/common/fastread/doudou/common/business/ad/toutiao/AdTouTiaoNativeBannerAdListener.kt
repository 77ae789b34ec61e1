/*
 * When the Toutiao SDK delivers native ads, only the first one is shown. A small-picture layout is
 * filled with its title, description and first image, placed in adContainer, reported to
 * adListener and registered for clicks. An empty result and an SDK error both end in onError.
 * onError passes the same arguments on to a render ad or to the failure path, depending on
 * isRender.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.Utils
import kotlin.jvm.internal.Ref

/**
 * 头条原生 banner：取第一条广告按小图样式展示在 adContainer，失败时走保底广告
 */
class AdTouTiaoNativeBannerAdListener(
    val activity: Activity,
    val adContainer: ViewGroup,
    val adConfig: ADConfigBean,
    val adStyle: Int,
    val layout: Int,
    val adListener: BaseAdListener?,
    private val isRender: Boolean
) : TTAdNative.NativeAdListener {

    override fun onNativeAdLoad(ads: List<TTNativeAd>?) {
        // A null or empty list goes through onError with code -1, so it takes the same fallback as
        // an SDK error.
        if (ads == null || Utils.isEmptyList(ads)) {
            onError(-1, "no ad")
            return
        }
        val ad = ads[0]
        val view = View.inflate(activity, R.layout.layout_tt_ad_small_pic, null)
        // Text falls back from the ad to the configured ad and then to an empty string; for
        // example, a null ad title with config title "X" shows "X".
        view.findViewById<TextView>(R.id.ad_title)?.text = ad.title ?: adConfig.title ?: ""
        view.findViewById<TextView>(R.id.ad_desc)?.text = ad.description ?: adConfig.description ?: ""
        val image = view.findViewById<ImageView>(R.id.ad_image)
        val imageBean = ad.imageList?.getOrNull(0)
        // The image is loaded only when the layout has the view and the first image exists and
        // reports itself valid; otherwise the image view keeps its layout default.
        if (image != null && imageBean != null && imageBean.isValid) {
            GlideImageLoader.load(imageBean.imageUrl, image, GlideImageLoader.getEmptyConfig())
        }
        // The previous ad in the container is destroyed and its views removed before the new view
        // is added, so the container holds one ad at a time.
        AdUtils.destroyAd(adContainer)
        adContainer.removeAllViews()
        adContainer.addView(view)
        adListener?.onAdLoadSucceeded(adContainer)
        val clickView = arrayListOf<View>(adContainer)
        // A fresh flag for each loaded ad, shared with the interaction listener; the container
        // serves as both the clickable view and the creative view.
        val isClicked = Ref.BooleanRef()
        isClicked.element = false
        ad.registerViewForInteraction(adContainer, clickView, clickView, AdTouTiaoNativeAdInteractionListener(isClicked, this))
    }

    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_native_banner", "onError code: $code  message: $message")
        // isRender is fixed at construction, so every failure of this listener takes the same
        // branch.
        if (isRender) {
            AdUtils.fetchRenderAd(activity, adContainer, adConfig, adStyle, layout, adListener)
        } else {
            AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
        }
    }
}
