/*
 * Loads InMobi native ads and draws them in one of four forms picked by an integer style: 0
 * splash, 1 banner, 2 a caller-supplied layout, 3 a large card. It also loads a full-screen
 * interstitial for rewarded video. fetchAd picks a placement id, builds the native ad and starts a
 * 2.5 second fallback check. Whichever of the SDK success callback, the fetch-failed callback or
 * that check runs first claims a shared flag, so only one of them renders or reports failure. Each
 * show method fills its views, tags the view it reports with the ad, then calls onAdLoadSucceeded
 * and onBackAd.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.InMobiNative
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class InmobiAdUtils {
    companion object {

        /**
         * Holds the most recent native ad for every caller, since it lives in the companion; each
         * fetchAd call replaces it.
         */
        private var nativeAd: InMobiNative? = null

        /**
         * Failure routing is the same in all three failure paths: splash (style 0) tells the
         * listener directly, while other styles go through AdUtils.fetchAdFailed with the same
         * arguments.
         */
        fun fetchAd(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?, adConfig: ADConfigBean,
                    adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            //开屏广告按屏幕宽高比从两个广告位中选择
            val adPositionId: String = if (adStyle == 0) {
                if (adConfig.ad_position_id.contains(",")) {
                    val split = adConfig.ad_position_id.split(",")
                    // The ratio is compared as a double. A 1080x1920 screen gives 0.5625, which
                    // equals 9/16, so the first id is used; 1080x2340 gives about 0.46, so the
                    // second id is used.
                    if (DisplayUtils.getScreenWidth(activity).toDouble() / DisplayUtils.getScreenHeight(activity).toDouble() >= (9f / 16f).toDouble()) {
                        split[0]
                    } else {
                        split[1]
                    }
                } else {
                    adConfig.ad_position_id
                }
            } else {
                adConfig.ad_position_id
            }
            val id: Long
            try {
                // A non-numeric id, including an empty one, ends the call with the failure route
                // and makes no SDK request.
                id = adPositionId.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                if (adStyle != 0) {
                    AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
                } else {
                    adListener?.onAdLoadFailed()
                }
                return
            }

            // This flag is captured by both the SDK listener and the delayed check, so whichever
            // finishes first sets it and the others return early.
            val isCallBackSuccess = Ref.BooleanRef()
            isCallBackSuccess.element = false
            nativeAd = InMobiNative(activity.application.applicationContext, id, object : InMobiNative.NativeAdListener() {
                override fun onAdLoadSucceeded(ad: InMobiNative) {
                    super.onAdLoadSucceeded(ad)
                    Log.i("InmobiAdUtils", "onAdLoadSucceeded===" + ad.toString())
                    // Ignores a success that arrives after the delayed check or a failure has
                    // already handled this request.
                    if (isCallBackSuccess.element) return
                    isCallBackSuccess.element = true
                    AdUtils.pVUVAd("ad_show", adConfig)
                    when (adStyle) {
                        0 -> {
                            showSplashAd(activity, adContainer, skipContainer, ad, adListener)
                        }
                        1 -> {
                            showBannerAd(activity, adContainer, ad, adConfig, adListener)

                        }
                        2 -> {
                            showAd34(activity, adContainer, ad, adConfig, layout, adListener)
                        }
                        3 -> {
                            showAd23(activity, adContainer, ad, adConfig, adListener)

                        }
                        else -> {
                        }
                    }
                }


                // A fetch failure after a success or a timeout result is ignored for the same
                // reason.
                override fun onAdFetchFailed(ad: InMobiNative, error: InMobiAdRequestStatus) {
                    super.onAdFetchFailed(ad, error)
                    if (isCallBackSuccess.element) return
                    isCallBackSuccess.element = true
                    Log.e("InmobiAdUtils", "=======ad: $ad")
                    if (adStyle != 0) {
                        AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
                    } else {
                        adListener?.onAdLoadFailed()
                    }
                }

                // Every leave-app event is reported as a click; for splash ads it also restarts
                // the whole fetch with the same arguments, which creates a new native ad and a new
                // 2.5 second check.
                override fun onAdUserDidLeaveApplication(ad: InMobiNative?) {
                    super.onAdUserDidLeaveApplication(ad)
                    AdUtils.onClickAd(ad, "inmobi")
                    //开屏广告点击了加载新广告
                    if (adStyle == 0) {
                        val context = activity
                        val positionId = adConfig.ad_position_id ?: ""
                        if (!TextUtils.isEmpty(positionId)) {
                            fetchAd(context, adContainer, skipContainer, adConfig, adStyle, layout, adListener)
                        }
                    }
                }
            })
            // setDownloaderEnabled is called before load so the setting applies to this request.
            nativeAd?.let {
                it.setDownloaderEnabled(true)
                it!!.load()
                // Handler() with no argument binds to the calling thread's Looper, so fetchAd must
                // be called on a thread that has one, normally the main thread. After 2500 ms, if
                // no callback has claimed the flag, a ready ad is shown through choiceAdShow;
                // otherwise the request is reported as failed.
                Handler().postDelayed({
                    Log.i("inmobiAdUtils", "广告是否准备好：" + it.isReady)
                    if (!isCallBackSuccess.element) {//判断是否已经有加载结果回调
                        isCallBackSuccess.element = true
                        if (it.isReady) {
                            choiceAdShow(activity, adContainer, skipContainer, it, adStyle, layout, adListener, adConfig)
                        } else {
                            if (adStyle != 0)
                                AdUtils.fetchAdFailed(activity, adContainer, adConfig, adStyle, layout, adListener)
                            else
                                adListener?.onAdLoadFailed()
                        }
                    }
                }, 2500)
            }


        }

        private fun showSplashAd(activity: Activity, adContainer: ViewGroup?, textView: TextView?, ad: InMobiNative, adListener: BaseAdListener?) {
            // With no container given, a detached FrameLayout is used; the caller still receives
            // it through onAdLoadSucceeded.
            val mAdContainer = adContainer ?: FrameLayout(activity)
            // destroyAd runs while the container still holds its previous children and tag, before
            // they are cleared and replaced.
            AdUtils.destroyAd(mAdContainer)
            mAdContainer.removeAllViews()
            mAdContainer.addView(ad.getPrimaryViewOfWidth(activity.application.applicationContext, mAdContainer, mAdContainer, DisplayUtils.getScreenWidth(activity)))

            // The tag lets later code recover the ad from the container.
            mAdContainer.tag = ad
            adListener?.onAdLoadSucceeded(mAdContainer)
            adListener?.onBackAd(ad)
            val isSplashAdShow = adListener is SplashAdListener
            if (isSplashAdShow) {
                (adListener as SplashAdListener).isShowSkipView(true)
            }
            // The countdown starts at 5 and is shared by reference with the timer task, which
            // decrements it.
            val mJumpSeconds = Ref.IntRef()
            mJumpSeconds.element = 5
            if (textView != null) {
                textView.text = String.format(activity.getString(R.string.ad_click_to_skip), mJumpSeconds.element)
            }
            // A daemon Timer whose first tick comes after one second and then every second, so the
            // value reaches 0 on the fifth tick, about five seconds after display.
            val mTimer = Timer(true)
            mTimer.schedule(SplashCountdownTask(mJumpSeconds, adListener, textView, activity), 1000, 1000)
            // The timer is passed to the splash listener so it can be cancelled there, for example
            // when the user skips.
            if (isSplashAdShow) {
                (adListener as SplashAdListener).onFastADClosed(mTimer)
            }


        }

        private fun showBannerAd(activity: Activity, adContainer: ViewGroup?, ad: InMobiNative, bean: ADConfigBean, adListener: BaseAdListener?) {
            val mContainer = adContainer ?: FrameLayout(activity)
            val inflate = View.inflate(activity, R.layout.layout_inmobi_ad_container, null)
            val customBanner = inflate.findViewById<RelativeLayout>(R.id.custom_banner_layout)
            // ad_position is parsed as an integer; the two reader-bottom positions get a
            // transparent background so the page shows through, and all others get white.
            when (bean.ad_position.toInt()) {
                ADConfigBean.POSITION_BOOK_READER_BOTTOM,
                ADConfigBean.POSITION_BOOK_READER_BOTTOM_5 -> {
                    customBanner.setBackgroundColor(Color.TRANSPARENT)
                }
                else -> {
                    customBanner.setBackgroundColor(Color.WHITE)
                }
            }
            val llInmobiContainer = inflate.findViewById<FrameLayout>(R.id.ad_img)
            val tvAdTitle = inflate.findViewById<TextView>(R.id.tv_ad_title)
            val tvAdDesc = inflate.findViewById<TextView>(R.id.tv_ad_desc)
            // Title and description prefer the ad's text, then the configured text, then an empty
            // string.
            tvAdTitle.text = ad.adTitle ?: bean.title ?: ""
            tvAdDesc.text = ad.adDescription ?: bean.description ?: ""
            llInmobiContainer.removeAllViews()
            // The SDK view is sized to 100dp converted to pixels.
            llInmobiContainer.addView(ad.getPrimaryViewOfWidth(activity.application.applicationContext, llInmobiContainer, llInmobiContainer, DisplayUtils.dip2px(activity, 100f)))
            AdUtils.destroyAd(mContainer)
            mContainer.removeAllViews()
            mContainer.addView(inflate)
            // A tap anywhere on the inflated card is handled by BannerClickListener.
            inflate.setOnClickListener(BannerClickListener(ad))
            mContainer.tag = ad
            adListener?.onAdLoadSucceeded(mContainer)
            adListener?.onBackAd(ad)
        }

        private fun showAd34(activity: Activity, adContainer: ViewGroup?, ad: InMobiNative, bean: ADConfigBean, layoutId: Int, adListener: BaseAdListener?) {
            // The caller's layout is inflated without attaching it to adContainer, which may be
            // null. This view, not the container, is what the listener receives. The layout must
            // contain the cover and ad_container ids; title and description views are optional.
            val inflate = LayoutInflater.from(activity).inflate(layoutId, adContainer, false)
            val cover = inflate.findViewById<ImageView>(R.id.cover)
            cover.visibility = View.GONE
            val llInmobiContainer = inflate.findViewById<FrameLayout>(R.id.ad_container)
            val tvTitle = inflate.findViewById<TextView>(R.id.book_title)
            val tvAuthorAndDesc = inflate.findViewById<TextView>(R.id.desc)
            tvTitle?.text = ad.adTitle ?: bean.title ?: ""
            tvAuthorAndDesc?.text = ad.adDescription ?: bean.description ?: ""
            // destroyAd runs on adContainer, but this method neither clears nor adds to that
            // container.
            AdUtils.destroyAd(adContainer)
            llInmobiContainer.removeAllViews()
            llInmobiContainer.addView(ad.getPrimaryViewOfWidth(activity.application.applicationContext, llInmobiContainer, llInmobiContainer, DisplayUtils.dip2px(activity, 90f)))
            inflate.tag = ad
            adListener?.onAdLoadSucceeded(inflate)
            adListener?.onBackAd(ad)
        }

        private fun showAd23(activity: Activity, adContainer: ViewGroup?, ad: InMobiNative, bean: ADConfigBean, adListener: BaseAdListener?) {
            val mContainer = adContainer ?: FrameLayout(activity)
            val inflate = View.inflate(activity, R.layout.layout_inmobi_big_ad, null)
            val llInmobiContainer = inflate.findViewById<FrameLayout>(R.id.ad_content)
            val tvAdTitle = inflate.findViewById<TextView>(R.id.ad_title)
            val tvAdDesc = inflate.findViewById<TextView>(R.id.ad_desc)
            val tvAdIcon = inflate.findViewById<ImageView>(R.id.tv_ad_icon)
            tvAdTitle.text = ad.adTitle ?: bean.title ?: ""
            tvAdDesc.text = ad.adDescription ?: bean.description ?: ""
            // The icon is made visible and loaded only when the ad has an icon URL; otherwise it
            // keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(ad.adIconUrl)) {
                tvAdIcon.visibility = View.VISIBLE
                GlideImageLoader.load(ad.adIconUrl, tvAdIcon, GlideImageLoader.getEmptyConfig())
            }
            llInmobiContainer.removeAllViews()
            // The SDK view takes the full screen width.
            llInmobiContainer.addView(ad.getPrimaryViewOfWidth(activity.application.applicationContext, llInmobiContainer, llInmobiContainer, DisplayUtils.getScreenWidth(activity)))
            AdUtils.destroyAd(mContainer)
            mContainer.removeAllViews()
            mContainer.addView(inflate)
            inflate.setOnClickListener(BigAdClickListener(ad))
            mContainer.tag = ad
            adListener?.onAdLoadSucceeded(mContainer)
            adListener?.onBackAd(ad)
        }


        /**
         * Used by the delayed check in fetchAd when the ad became ready without a success
         * callback. It performs the same ad_show report and style dispatch; any style outside 0 to
         * 3 is reported but shows nothing.
         */
        fun choiceAdShow(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?, inMobiNative: InMobiNative, adStyle: Int, layout: Int, adListener: BaseAdListener?, adConfig: ADConfigBean) {
            Log.i("InmobiAdUtils", "onAdLoadSucceeded===" + inMobiNative.customAdContent.toString())
            AdUtils.pVUVAd("ad_show", adConfig)
            when (adStyle) {
                0 -> {
                    showSplashAd(activity, adContainer, skipContainer, inMobiNative, adListener)
                }
                1 -> {
                    showBannerAd(activity, adContainer, inMobiNative, adConfig, adListener)

                }
                2 -> {
                    showAd34(activity, adContainer, inMobiNative, adConfig, layout, adListener)
                }
                3 -> {
                    showAd23(activity, adContainer, inMobiNative, adConfig, adListener)

                }
            }
        }

        /**
         * Interstitial requests bypass the placement-id selection and the timeout used for native
         * ads, and the interstitial object is not stored in any field.
         */
        fun fetchRewardedVideoAd(activity: Activity, container: ViewGroup?, adConfig: ADConfigBean, adListener: BaseAdListener?) {
            val mAdContainer = container ?: FrameLayout(activity)
            val interstitialADListener = RewardedVideoInterstitialListener(adListener, adConfig, mAdContainer)
            // The placement id is a fixed value, not taken from adConfig, and the activity itself
            // is passed as the context.
            InMobiInterstitial(activity, 1531697635067L, interstitialADListener).load()
        }

        /**
         * Runs on the timer's own thread, so the listener callbacks come from that thread; only
         * the text change is posted to the UI thread.
         */
        private class SplashCountdownTask(private val mJumpSeconds: Ref.IntRef,
                                          private val adListener: BaseAdListener?,
                                          private val textView: TextView?,
                                          private val activity: Activity) : TimerTask() {
            override fun run() {
                mJumpSeconds.element -= 1
                adListener?.onJumpSecondsChange(mJumpSeconds.element)
                // At zero the task cancels itself, so no further ticks run, then reports
                // auto-dismiss and hides the skip view.
                if (mJumpSeconds.element <= 0) {
                    cancel()
                    adListener?.onAdAutoDismiss()
                    (adListener as? SplashAdListener)?.isShowSkipView(false)
                }
                // The posted update shows the remaining seconds, so the label steps from 5 down to
                // 0.
                textView?.post {
                    textView?.text = String.format(activity.getString(R.string.ad_click_to_skip), mJumpSeconds.element)
                }
            }

        }

        /**
         * A click is reported and the landing page opened only while the SDK reports the ad as
         * ready.
         */
        private class BannerClickListener internal constructor(private val ad: InMobiNative) : View.OnClickListener {
            override fun onClick(v: View) {
                if (ad.isReady) {
                    ad.reportAdClickAndOpenLandingPage()
                }
            }
        }

        /**
         * Same rule as the banner listener: taps are ignored unless the ad is ready.
         */
        private class BigAdClickListener internal constructor(private val ad: InMobiNative) : View.OnClickListener {
            override fun onClick(v: View) {
                if (ad.isReady) {
                    ad.reportAdClickAndOpenLandingPage()
                }
            }
        }

        /**
         * Bridges interstitial callbacks to BaseAdListener. Load success is reported with
         * mAdContainer, which the interstitial never draws into, and the ad is shown at once.
         */
        private class RewardedVideoInterstitialListener(private val adListener: BaseAdListener?, private val adConfig: ADConfigBean, private val mAdContainer: ViewGroup) : InMobiInterstitial.InterstitialAdListener2() {

            /**
             * Ensures onRewardTotalCount is sent at most once per listener, whichever of leaving
             * the app or unlocking rewards happens first.
             */
            private var isReward = false

            override fun onAdLoadSucceeded(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                adListener?.onAdLoadSucceeded(mAdContainer)
                ad.show()
            }

            override fun onAdFetchSuccessful(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            }

            /**
             * Load failures and display failures are both reported to the listener as
             * onAdLoadFailed.
             */
            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                adListener?.onAdLoadFailed()
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                adListener?.onAdLoadFailed()
            }

            /**
             * Dismissal of the full-screen ad is reported as onAdClose.
             */
            override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
                adListener?.onAdClose()
            }

            override fun onUserWillLeaveApplication(inMobiInterstitial: InMobiInterstitial) {
                if (adListener != null && !isReward && inMobiInterstitial != null) {
                    // When the ad metadata has no rewards value, a count of 0 is reported.
                    adListener.onRewardTotalCount(inMobiInterstitial.adMetaInfo.rewards?.toInt() ?: 0)
                    isReward = true
                }
            }

            override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: MutableMap<Any, Any>) {
                if (adListener != null && !isReward) {
                    // Uses the count from the ad metadata, not the map passed to this callback.
                    adListener.onRewardTotalCount(ad.adMetaInfo.rewards?.toInt() ?: 0)
                    isReward = true
                }
            }

        }

    }
}
