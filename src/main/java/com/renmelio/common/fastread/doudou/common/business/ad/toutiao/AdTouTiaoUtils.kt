/*
 * Loads Toutiao ads of five kinds through the bytedance open ad SDK and reports each outcome to a
 * BaseAdListener. Every request first gets an ad loader, initialising the SDK on first use, and an
 * AdSlot sized for the ad type. Splash and reward video results are handled inline, while banner,
 * feed and full-screen video results go to separate listener classes. Shows and clicks are counted
 * through AdUtils.pVUVAd, and a null container is replaced by a new detached FrameLayout so
 * listeners still receive a view.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils

/**
 * In milliseconds; only the splash request passes it as its load timeout.
 */
const val AD_TIME_OUT  = 3000

const val AD_SPLASH_TT = "ad_splash_tt"

/**
 * 头条(穿山甲)广告：开屏、原生banner、信息流、激励视频、全屏视频
 */
object AdTouTiaoUtils {

    /**
     * Reuses the SDK's manager when one exists; otherwise initialises the SDK with the app id and
     * name resources on the application context, so the activity is not held by the SDK setup.
     */
    private fun createAdNative(activity: Activity): TTAdNative {
        val manager = TTAdSdk.getAdManager() ?: TTAdSdk.init(activity.applicationContext, TTAdConfig.Builder()
                .appId(activity.getString(R.string.toutiao_app_id))
                .appName(activity.getString(R.string.toutiao_app_name))
                .build())
        return manager.createAdNative(activity)
    }

    /**
     * Each slot asks for exactly one ad at the given accepted image size, keyed by the configured
     * ad_position_id.
     */
    private fun createAdSlot(activity: Activity, adConfig: ADConfigBean, width: Int, height: Int): AdSlot {
        return AdSlot.Builder()
                .setCodeId(adConfig.ad_position_id)
                .setImageAcceptedSize(width, height)
                .setAdCount(1)
                .build()
    }

    fun fetchSplashAd(activity: Activity, container: ViewGroup?, skip: TextView?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        val adContainer = container ?: FrameLayout(activity)
        // Splash requests the full screen size, for example 1080 by 2340 pixels on such a display.
        val slot = createAdSlot(activity, adConfig, DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity))
        createAdNative(activity).loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                Log.i("toutiao_splash", "onError code: $code  message: $message")
                listener?.onAdLoadFailed()
            }

            override fun onTimeout() {
                Log.i("toutiao_splash", "onTimeout")
                listener?.onAdLoadFailed()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A finishing activity gets a failure report, so no view is attached to a closing
                // screen.
                if (ad == null || activity.isFinishing) {
                    listener?.onAdLoadFailed()
                    return
                }
                // 头条开屏自带跳过按钮
                (listener as? SplashAdListener)?.isShowSkipView(false)
                // The previous ad is destroyed and the container cleared before the splash view is
                // added, so only one ad occupies it.
                AdUtils.destroyAd(adContainer)
                adContainer.removeAllViews()
                adContainer.addView(ad.splashView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                listener?.onAdLoadSucceeded(adContainer)
                // The interaction listener is set after success is reported; both skip and
                // countdown end close the ad through onADClosed.
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        AdUtils.pVUVAd("ad_click", adConfig)
                        listener?.onAdClicked()
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        AdUtils.pVUVAd("ad_show", adConfig)
                    }

                    override fun onAdSkip() {
                        listener?.onADClosed()
                    }

                    override fun onAdTimeOver() {
                        listener?.onADClosed()
                    }
                })
            }
        }, AD_TIME_OUT)
    }

    fun fetchNativeBannerAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, position: Int, fetchFrom: Int, listener: BaseAdListener?) {
        // position and fetchFrom are passed on in the adStyle and layout parameters, with isRender
        // false.
        loadNativeBannerAd(activity, container, adConfig, position, fetchFrom, listener, false)
    }

    /**
     * 保底广告，失败时不再走头条保底，改为广点通
     */
    fun renderNativeBannerAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        loadNativeBannerAd(activity, container, adConfig, adStyle, layout, listener, true)
    }

    private fun loadNativeBannerAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?, isRender: Boolean) {
        val width = DisplayUtils.getScreenWidth(activity)
        // The slot height is 50 dp converted to pixels, for example 150 px at density 3.
        val slot = createAdSlot(activity, adConfig, width, DisplayUtils.dip2px(activity, 50f))
        createAdNative(activity).loadNativeAd(slot, AdTouTiaoNativeBannerAdListener(activity, container ?: FrameLayout(activity),
                adConfig, adStyle, layout, listener, isRender))
    }

    fun fetchFeedAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, position: Int, fetchFrom: Int, listener: BaseAdListener?) {
        val width = DisplayUtils.getScreenWidth(activity)
        // The height is 0.5625 of the width, a 16:9 box; a width of 1080 gives 607.5, truncated to
        // 607.
        val slot = createAdSlot(activity, adConfig, width, (width * 0.5625).toInt())
        createAdNative(activity).loadFeedAd(slot, AdTouTiaoFeedAdListener(activity, adConfig, container ?: FrameLayout(activity), listener, position, fetchFrom))
    }

    /**
     * 激励视频加载后通过 onBackAd 交给调用方播放
     */
    fun fetchRewardedVideoAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        val adContainer = container ?: FrameLayout(activity)
        val slot = createAdSlot(activity, adConfig, DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity))
        createAdNative(activity).loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Log.i("toutiao_reward_video", "onError code: $code  message: $message")
                listener?.onAdLoadFailed()
            }

            // The interaction listener is attached before the ad is handed over through onBackAd,
            // so callbacks are in place whenever the caller plays it.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad == null) {
                    listener?.onAdLoadFailed()
                    return
                }
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        AdUtils.pVUVAd("ad_show", adConfig)
                    }

                    override fun onAdVideoBarClick() {
                        AdUtils.pVUVAd("ad_click", adConfig)
                        listener?.onAdClicked()
                    }

                    override fun onAdClose() {
                        listener?.onAdClose()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onVideoError() {
                    }

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                        // Only verified rewards are counted, passing the SDK's reward amount on to
                        // the listener.
                        if (rewardVerify) {
                            listener?.onRewardTotalCount(rewardAmount)
                        }
                    }

                    override fun onSkippedVideo() {
                    }
                })
                listener?.onBackAd(ad)
            }

            // Success is reported only once the video is cached, which comes after the ad has
            // already reached the caller through onBackAd.
            override fun onRewardVideoCached() {
                listener?.onAdLoadSucceeded(adContainer)
            }
        })
    }

    fun fetchFullScreenVideoAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, listener: BaseAdListener?) {
        val slot = createAdSlot(activity, adConfig, DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity))
        // Full-screen video results are handled entirely by AdTouTiaoFullScreenVideoAdListener
        // with the resolved container.
        createAdNative(activity).loadFullScreenVideoAd(slot, AdTouTiaoFullScreenVideoAdListener(listener, container ?: FrameLayout(activity), adConfig))
    }

    /**
     * 头条原生广告被点击：统计点击，当前平台本轮曝光计满，重新请求该广告位
     */
    fun onAdClicked(activity: Activity, container: ViewGroup, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
        AdUtils.pVUVAd("ad_click", adConfig)
        listener?.onAdClicked()
        // After counting and reporting the click, the position is converted with toInt and passed
        // with a null third argument and the constant 9.
        AdUtils.addFullExposureTime(activity, container, null, adConfig.ad_position.toInt(), adStyle, layout, listener, 9)
    }
}
