/*
 * Handles the Toutiao native feed SDK's click and show callbacks for one ad. Both click callbacks
 * go through onClick, which checks and sets the isClicked flag shared with the creator, so the
 * second of the pair is ignored. The first click is passed on with the activity, container,
 * config, style, layout and listener read from feedAdListener. Each show with a non-null ad is
 * logged and counted as "ad_show", with no de-duplication.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import kotlin.jvm.internal.Ref

/**
 * 头条信息流广告的点击与展示，同一条广告只处理第一次点击
 */
class AdTouTiaoFeedAdInteractionListener(
    private val isClicked: Ref.BooleanRef,
    private val feedAdListener: AdTouTiaoFeedAdListener
) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View, ad: TTNativeAd?) {
        onClick(ad, "onAdClicked")
    }

    override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
        onClick(ad, "onAdCreativeClick")
    }

    private fun onClick(ad: TTNativeAd?, from: String) {
        if (isClicked.element) {
            return
        }
        // The flag is set before the null check, so a click that arrives with a null ad still uses
        // up the single allowed click.
        isClicked.element = true
        if (ad != null) {
            Log.i("toutiao_feed", from)
            AdTouTiaoUtils.onAdClicked(feedAdListener.activity, feedAdListener.adContainer, feedAdListener.adConfig, feedAdListener.adStyle, feedAdListener.layout, feedAdListener.adListener)
        }
    }

    override fun onAdShow(ad: TTNativeAd?) {
        if (ad != null) {
            Log.i("toutiao_feed", "onAdShow")
            AdUtils.pVUVAd("ad_show", feedAdListener.adConfig)
        }
    }
}
