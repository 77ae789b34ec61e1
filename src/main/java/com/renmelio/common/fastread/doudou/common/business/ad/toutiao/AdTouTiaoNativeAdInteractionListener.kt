/*
 * Handles clicks and shows for a native banner ad, using the settings held by an
 * AdTouTiaoNativeBannerAdListener. Both click callbacks share isClicked, so only the first click
 * of either kind calls AdTouTiaoUtils.onAdClicked. Every show with a non-null ad is reported
 * through AdUtils.pVUVAd.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import kotlin.jvm.internal.Ref

class AdTouTiaoNativeAdInteractionListener(
    private val isClicked: Ref.BooleanRef,
    private val bannerAdListener: AdTouTiaoNativeBannerAdListener
) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View, ad: TTNativeAd?) {
        if (isClicked.element) {
            return
        }
        // The flag is set before the null check, so a first click with a null ad still uses up the
        // single handled click.
        isClicked.element = true
        if (ad != null) {
            Log.i("toutiao_native_banner", "onAdClicked")
            AdTouTiaoUtils.onAdClicked(bannerAdListener.activity,bannerAdListener.adContainer, bannerAdListener.adConfig, bannerAdListener.adStyle, bannerAdListener.layout, bannerAdListener.adListener)
        }
    }

    /**
     * Same guard and handler as onAdClicked, so a creative click after a plain click, or the other
     * way round, is ignored.
     */
    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
        if (isClicked.element) {
            return
        }
        isClicked.element = true
        if (ad != null) {
            Log.i("toutiao_native_banner", "onAdCreativeClick")
            AdTouTiaoUtils.onAdClicked(bannerAdListener.activity,bannerAdListener.adContainer, bannerAdListener.adConfig, bannerAdListener.adStyle, bannerAdListener.layout, bannerAdListener.adListener)
        }
    }

    override fun onAdShow(ad: TTNativeAd?) {
        if (ad != null) {
            Log.i("toutiao_native_banner", "onAdShow")
            AdUtils.pVUVAd("ad_show", bannerAdListener.adConfig)
        }
    }

}
