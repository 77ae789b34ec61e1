/*
 * Passes a loaded full-screen video ad on to adListener. On load it first attaches an interaction
 * listener that logs each event. That listener reports shows and bar clicks through
 * AdUtils.pVUVAd, passes the bar click to adListener, and treats a skip as a load success on
 * adContainer. The ad itself is then handed over through onBackAd. A load error only logs and
 * calls onAdLoadFailed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean

class AdTouTiaoFullScreenVideoAdListener(
    private val adListener: BaseAdListener?,
    private val adContainer: ViewGroup,
    private val adConfig: ADConfigBean
) : TTAdNative.FullScreenVideoAdListener {
    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        // A null ad returns without calling adListener, so neither onBackAd nor onAdLoadFailed
        // fires.
        if (ad == null) {
            return
        }
        // 全屏视频广告加载完成
        Log.i("toutiao_full_video", "FullVideoAd loaded")
        // The interaction listener is attached before onBackAd, so a receiver that plays the ad at
        // once still has its show and click reported.
        ad.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                //广告展示
                Log.i("toutiao_full_video", "FullVideoAd show")
                //上报Ad曝光
                AdUtils.pVUVAd("ad_show", adConfig)
            }

            override fun onAdVideoBarClick() {
                //广告中的"立即下载","查看详情"等按钮的点击回调
                Log.i("toutiao_full_video", "FullVideoAd bar click")
                //通知点击
                adListener?.onAdClicked()
                //上报广告点击
                AdUtils.pVUVAd("ad_click", adConfig)
            }

            override fun onAdClose() {
                //关闭广告弹窗控件回调
                Log.i("toutiao_full_video", "FullVideoAd close")
            }

            override fun onVideoComplete() {
                //播放完毕
                Log.i("toutiao_full_video", "FullVideoAd complete")
            }

            override fun onSkippedVideo() {
                // 视频跳过
                Log.i("toutiao_full_video", "FullVideoAd skipped")
                // Skipping is the only event that calls onAdLoadSucceeded here; closing and
                // completion only log.
                adListener?.onAdLoadSucceeded(adContainer)
            }
        })
        adListener?.onBackAd(ad)
    }

    override fun onFullScreenVideoCached() {
        Log.i("toutiao_full_video", "FullVideoAd video cached")
    }

    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_full_video", "onError code: $code  message: $message")
        adListener?.onAdLoadFailed()
    }
}
