/*
 * Picks which ad network to call for an ad slot and starts that network's load into the given
 * container, reporting any failure through the supplied BaseAdListener. fetchAdUtil reads the
 * slot's entry list from ADConfigs and compares each entry's locally stored request count with its
 * configured exposure limit. The first entry still under its limit is copied onto the config and
 * handed to getAdData, which dispatches on the numeric ad_type and adStyle. Each counted
 * "ad_request" raises the stored count through pVUVAd, so later calls rotate to the next entry.
 * Once every entry is used up, the counts are reset and selection starts again, while entries
 * without a position id go through the fallback path in fetchAdFailed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.ak.torch.shell.nati.TorchNativeAdLoader
import com.hz.yl.b.mian.CenBanner
import com.inmobi.ads.InMobiNative
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.AdTouTiaoUtils
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdExploreTimeUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.nativ.NativeExpressADView
import kotlin.jvm.JvmStatic

class AdUtils {
    companion object {
        /**
         * 获取广告并展示

         * @param position 广告位置
         * @param adListener 广告回调
         */
        @JvmStatic
        fun fetchAdUtil(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?,
                        position: Int, adStyle: Int, layout: Int, adListener: BaseAdListener?): Boolean {
            // Set true when an entry has used up its limit and false when an entry has a zero
            // limit; each entry overwrites it, so after the loop it holds the verdict of the last
            // such entry.
            var adHasContent = false

            // Later field writes go to the object returned by clone(), not to the one
            // ADConfigs.showAD returned; the elvis branch runs when that chain yields null.
            ADConfigs.showAD(position.toString())?.clone()?.let { adConfig ->
                if (Utils.isEmptyList(adConfig.ad_type_lists)) {
                    adListener?.onAdLoadFailed()
                    return false
                }
                // Entries are tried in list order, so earlier entries take priority while their
                // counts last.
                adConfig.ad_type_lists.forEachIndexed lit@{ index, adType ->
                    var adTime = AdExploreTimeUtils.getAdExposureTime(adType?.ad_position, adType?.ad_type)
                    // A missing or non-numeric exposure becomes 0, which disables the entry
                    // instead of throwing.
                    val exposure = adType?.exposure?.toIntOrNull() ?: 0
                    if (exposure == 0) {
                        // exposure 为 0 时跳过该广告
                        adHasContent = false
                        return@lit
                    } else if (adTime <= exposure - 1) {
                        Log.i("evan" , "未到曝光次数，获取广告数据")
                        // The chosen entry's position, type and id replace the top-level fields
                        // that getAdData and the network helpers read.
                        adConfig.ad_position = adConfig.ad_type_lists.get(index)?.ad_position?.trim()
                        adConfig.ad_type = adConfig.ad_type_lists.get(index)?.ad_type?.trim()
                        // An empty id becomes "" so that getAdData sends the entry to the fallback
                        // path.
                        adConfig.ad_position_id = if (TextUtils.isEmpty(adConfig.ad_type_lists.get(index)?.ad_position_id))
                            "" else adConfig.ad_type_lists.get(index)?.ad_position_id?.trim()
                        // Only the first usable entry is tried; its dispatch result becomes the
                        // result of the whole call.
                        return getAdData(activity, adContainer, skipContainer, adConfig, adStyle, layout, adListener)
                    } else {
                        adHasContent = true
                    }
                }
                if (adHasContent) {
                    // 曝光次数过后重置本地曝光次数，并重新调用广告
                    resetLocalExposure(adConfig)
                    // After the reset, any entry with a limit of 1 or more passes the count check,
                    // so the recursive call stops at the first such entry. Example: limits A=2 and
                    // B=1 with counts 2 and 1 lead to a reset, and A is then chosen.
                    return fetchAdUtil(activity, adContainer, skipContainer, position, adStyle, layout, adListener)
                } else {
                    // 没有可展示的广告
                    adListener?.onAdLoadFailed()
                    // 重置本地曝光次数
                    resetLocalExposure(adConfig)
                    return false
                }
            } ?: let {
                // No config exists for this slot.
                adListener?.onAdLoadFailed()
                return false
            }
        }

        /**
         * Returns true when a network helper or the fallback was started, and also when the
         * listener has already been told of failure for an unknown type; false means no load was
         * started.
         */
        private fun getAdData(activity: Activity, adRootView: ViewGroup?, bottomLayout: TextView?,
                              adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?): Boolean {
            // 广点通的请求统计在下面单独处理
            if (!TextUtils.equals(adConfig.ad_type, 4.toString()))
                // Network "4" is counted inside its own branch below, where banner style 1 is not
                // counted at all.
                pVUVAd("ad_request", adConfig)
            // toInt throws if ad_type is not numeric; pVUVAd above has already parsed ad_position
            // the same way.
            val adType = adConfig.ad_type.toInt()
            // 没有广告位id时，尝试加载保底广告
            if (adType != 3 && adType != 10 && TextUtils.isEmpty(adConfig.ad_position_id)) {
                if (TextUtils.isEmpty(adConfig.second_ad_position_id)) {
                    listener?.onAdLoadFailed()
                    return false
                }
                // Splash (adStyle 0) has no fallback; other styles go to the fallback ad, and the
                // request has already been counted for the original entry.
                if (adStyle != 0) {
                    fetchAdFailed(activity, adRootView, adConfig, adStyle, layout, listener)
                    return true
                }
                listener?.onAdLoadFailed()
                return false
            }
            Log.i("evan", "=====调用广告===== 广告类型： " + adConfig.ad_type + "  广告商：" + ADConfigBean.getAdName(adConfig.ad_type) + "  广告位置：" + adConfig.ad_position + "  广告Id：" + adConfig.ad_position_id)
            when (adConfig.ad_type.toInt()) {
                3 -> {
                    OwnAdUtils.fetchSplashAd(activity, adRootView, adConfig, bottomLayout, adStyle = adStyle, layout = layout, adListener = listener)
                }
                6 -> {
                    Xutils.initAd(6)
                    // Styles outside 0 to 5 start nothing here and give the listener no callback.
                    when (adStyle) {
                        //开屏
                        0 -> InmobiAdUtils.fetchAd(activity, adRootView, bottomLayout, adConfig, adStyle = adStyle, layout = layout, adListener = listener)
                        //banner
                        1 -> InmobiAdUtils.fetchAd(activity, adRootView, null, adConfig, adStyle = adStyle, layout = layout, adListener = listener)
                        //nativeAd
                        2 -> InmobiAdUtils.fetchAd(activity, adRootView, null, adConfig, adStyle = adStyle, layout = layout, adListener = listener)
                        //nativeBanner
                        3 -> InmobiAdUtils.fetchAd(activity, adRootView, null, adConfig, adStyle = adStyle, layout = layout, adListener = listener)
                        //激励视频
                        4, 5 -> InmobiAdUtils.fetchRewardedVideoAd(activity, adRootView, adConfig, adListener = listener)
                    }
                }
                5 -> {
                    Xutils.initAd(5)
                    // The 360 helper takes adStyle as its position argument and layout as
                    // fetchFrom.
                    Ad360Utils.fetchAd(activity, adRootView, adConfig, position = adStyle, fetchFrom = layout, listener = listener)
                }
                4 -> {
                    if (adStyle != 1)
                        pVUVAd("ad_request", adConfig)
                    when (adStyle){
                        0 -> {
                            GdtAdUtils.fetchSplashAd(activity, adRootView, bottomLayout, adConfig, listener)
                        }
                        1 -> {
                            GdtAdUtils.fetchBannerAd(activity, adRootView, adConfig, listener)
                        }
                        //原生模版
                        2 -> {
                            GdtAdUtils.fetchNativeAd(activity, adRootView, adConfig, adStyle, layout, listener = listener)
                        }
                        3 -> {
                            GdtAdUtils.fetchNativeAd(activity, adRootView, adConfig, adStyle, layout, listener = listener)
                        }
                        else -> listener?.onAdLoadFailed()
                    }
                }
                10 -> {
                    when (adStyle){
                        0 -> {
                            LuoMiUtils.fetchSplashAd(activity, adRootView, bottomLayout, adConfig, listener)
                        }
                        1 -> {
                            LuoMiUtils.fetchBannerAd(activity, adRootView, adConfig, adStyle, layout, listener)
                        }
                        2 -> {
                            LuoMiUtils.fetchNativeAd(activity, adRootView, adConfig, adStyle, layout,  listener)
                        }
                        //原生大图
                        3 ->{
                            LuoMiUtils.fetchBigNativeAd(activity, adRootView, adConfig, adStyle, layout, listener)
                        }
                        else -> listener?.onAdLoadFailed()
                    }
                }
                11 -> {
                    BxmAdUtils.fetchBxmAd(activity, adRootView, adConfig, adStyle, layout, listener = listener)
                }
                9 -> {
                    Xutils.initAd(9)
                    // Style 2 is not handled for this network and falls through to a load failure.
                    when (adStyle) {
                        //开屏
                        0 -> {
                            AdTouTiaoUtils.fetchSplashAd(activity, adRootView, bottomLayout, adConfig, listener
                            )
                        }
                        // nativeBanner
                        1 -> {
                            AdTouTiaoUtils.fetchNativeBannerAd(activity, adRootView, adConfig, position = adStyle, fetchFrom = layout, listener = listener)
                        }
                        // nativeAd
                        3 -> {
                            AdTouTiaoUtils.fetchFeedAd(activity, adRootView, adConfig, position = adStyle, fetchFrom = layout, listener = listener)
                        }
                        // 激励视频
                        4 -> {
                            AdTouTiaoUtils.fetchRewardedVideoAd(activity, adRootView, adConfig, listener = listener)
                        }
                        // 全屏视频
                        5 -> {
                            AdTouTiaoUtils.fetchFullScreenVideoAd(activity, adRootView, adConfig, listener = listener)
                        }
                        else -> listener?.onAdLoadFailed()
                    }
                }
                else -> {
                    listener?.onAdLoadFailed()
                }
            }
            return true
        }


        /**
         * 展示广点通保底广告
         */
        fun fetchRenderAd(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            // Uses the second fallback slot if its type is "4", otherwise the third; if neither
            // is, the id stays empty and the listener is told of failure.
            var adPositionId = ""
            when {
                TextUtils.equals(adConfig.second_ad_type, 4.toString()) -> adPositionId = adConfig.second_ad_position_id
                TextUtils.equals(adConfig.third_ad_type, 4.toString()) -> adPositionId = adConfig.third_ad_position_id
            }
            if (TextUtils.isEmpty(adPositionId)) {
                adListener?.onAdLoadFailed()
                return
            }
            // Writes the fallback id and type onto the config so the helper loads the fallback
            // rather than the original entry.
            adConfig.ad_position_id = adPositionId
            adConfig.ad_type = 4.toString()
            // Banner style 1 is not counted here, matching the main path; this statistic bypasses
            // pVUVAd, so the local exposure count is not raised.
            if (adStyle != 1){
                Log.i("pVUVAd", "请求方式：ad_request  广告商：保底广告-" + "广点通" + "  广告位置：${adConfig.ad_position}  广告Id：" + adPositionId)
                AdPresenter.pVUVAdStatics("ad_request",adConfig.ad_type, adConfig.ad_position.toInt())
            }
            // Splash and video styles have no fallback and fail.
            when (adStyle){
                //banner
                1 -> {
                    GdtAdUtils.fetchBannerAd(activity, adContainer, adConfig, adListener)
                }
                //nativeAd
                2 -> {
                    GdtAdUtils.fetchNativeAd(activity, adContainer, adConfig, adStyle, layout, listener = adListener)
                }
                //nativeBanner
                3 -> {
                    GdtAdUtils.fetchNativeAd(activity, adContainer, adConfig, adStyle, layout, listener = adListener)
                }
                else -> adListener?.onAdLoadFailed()
            }
        }

        /**
         * 展示头条保底广告
         */
        private fun fetchRenderAdByTT(activity: Activity, adRootView: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, listener: BaseAdListener?) {
            // Same slot search as fetchRenderAd, but for type "9"; when neither slot matches, the
            // untouched config goes to the type "4" fallback instead.
            var adPositionId = ""
            when {
                TextUtils.equals(adConfig.second_ad_type, 9.toString()) -> adPositionId = adConfig.second_ad_position_id
                TextUtils.equals(adConfig.third_ad_type, 9.toString()) -> adPositionId = adConfig.third_ad_position_id
            }
            if (TextUtils.isEmpty(adPositionId)) {
                fetchRenderAd(activity, adRootView, adConfig, adStyle, layout, listener)
                return
            }
            adConfig.ad_position_id = adPositionId
            adConfig.ad_type = 9.toString()
            Log.i("pVUVAd", "请求方式：ad_request  广告商：保底广告-" + "头条" + "  广告位置：${adConfig.ad_position} 广告Id：" + adPositionId)
            // Counted for every style, even those that fail in the when below.
            AdPresenter.pVUVAdStatics("ad_request",adConfig.ad_type, adConfig.ad_position.toInt())
            // Only banner style 1 renders a type "9" fallback.
            when (adStyle) {
                //banner
                1 -> {
                    AdTouTiaoUtils.renderNativeBannerAd(activity, adRootView, adConfig, adStyle, layout, listener)
                }
                else -> listener?.onAdLoadFailed()
            }
        }

        /**
         * Chooses which fallback network to try first from the slot's numeric position.
         */
        fun fetchAdFailed(activity: Activity, adContainer: ViewGroup?, adConfig: ADConfigBean, adStyle: Int, layout: Int, adListener: BaseAdListener?) {
            // A null ad_position skips toInt and goes to else; a non-numeric one throws.
            when (adConfig.ad_position?.toInt()) {
                // 这两个广告位优先加载头条保底广告
                ADConfigBean.POSITION_BOOK_READER_BOTTOM, ADConfigBean.POSITION_BOOK_READER_BOTTOM_5 -> fetchRenderAdByTT(activity, adContainer, adConfig, adStyle, layout, adListener)
                else -> fetchRenderAd(activity, adContainer, adConfig, adStyle, layout, adListener)
            }
        }

        /**
         * 加载成功、失败、点击时访问这里，做广告流量统计
         * @param requestType 请求方式
         */
        fun pVUVAd(requestType: String, adConfig: ADConfigBean){
            Log.i("pVUVAd", "请求方式：" + requestType + "   广告类型： ${adConfig.ad_type}" + "  广告商：${ADConfigBean.getAdName(adConfig.ad_type)}" + "  广告位置：${adConfig.ad_position}" + "  广告Id：" + adConfig.ad_position_id)
            // ad_position must be numeric here, or toInt throws before the count is updated.
            AdPresenter.pVUVAdStatics(requestType, adConfig.ad_type, adConfig.ad_position.toInt())
            //+=1记录广告曝光次数
            if (requestType == "ad_request")
                // Only requests raise the exposure count that fetchAdUtil checks, so load, click
                // or other request types never change which entry is chosen.
                addAdTime(adConfig)
        }

        /**
         * 每请求一次广告 在原基础上 +1 次曝光
         * @param adConfig 广告配置
         */
        private fun addAdTime(adConfig: ADConfigBean) {
            // Read, add one, then save, keyed by the pair of position and type; a missing record
            // starts from whatever the getter returns.
            var adTimes = AdExploreTimeUtils.getAdExposureTime(adConfig.ad_position, adConfig.ad_type) + 1
            //存储广告的曝光次数
            AdExploreTimeUtils.saveAdExposureTime(adConfig.ad_position, adConfig.ad_type, adTimes)
        }

        /**
         * 第三方 SDK 自己打开落地页时的点击记录
         */
        fun onClickAd(ad: InMobiNative?, vendor: String) {
            // Only writes a log line; no statistic is sent and no count changes.
            Log.i("pVUVAd", "请求方式：ad_click  广告商：" + vendor + "  广告：" + ad)
        }

        @JvmStatic
        fun destroyAd(adContainer: ViewGroup?) {
            adContainer?.let {
                // The tag is read before the views are cleared, and the views are removed even
                // when there is no tag.
                var tag = it.tag
                // Tags of any type other than the five below are left as they are.
                it.removeAllViews()
                tag ?: return
                if (tag is InMobiNative) {
                    tag.destroy()
                } else if (tag is NativeExpressADView) {
                    tag.destroy()
                } else if (tag is BannerView) {
                    tag.destroy()
                } else if (tag is TorchNativeAdLoader){
                    tag.destroy()
                } else if (tag is CenBanner){
                    // This type is released with the container's context instead of a no-argument
                    // destroy.
                    tag.onDestory(it.context)
                }
            }
        }

        /**
         * 重置本地所有广告的曝光次数
         */
        private fun resetLocalExposure(adConfig: ADConfigBean?) {
            // Sets every entry of the slot back to 0, including entries with a zero limit.
            adConfig?.ad_type_lists?.let {
                for (adType in it){
                    AdExploreTimeUtils.saveAdExposureTime(adType.ad_position, adType.ad_type, 0)
                }
            }
        }

        /**
         * Marks the entry or entries of network curAdType as used up, then fetches again so that
         * selection moves on to another entry.
         */
        fun addFullExposureTime(activity: Activity, adContainer: ViewGroup?, skipContainer: TextView?, position: Int, adStyle: Int, layout: Int, adListener: BaseAdListener?, curAdType: Int) {
            ADConfigs.showAD(position.toString())?.run {
                this.ad_type_lists.forEach {
                    // toInt throws if an entry's ad_type is not numeric.
                    if (it.ad_type.toInt().equals(curAdType)) {
                        // Storing the limit itself fails the count-below-limit check; for example,
                        // exposure "3" stores 3, which is not below 3. Here exposure must parse as
                        // an int or this throws.
                        AdExploreTimeUtils.saveAdExposureTime(it.ad_position, it.ad_type, it.exposure.toInt())
                        // Called inside the loop, so fetchAdUtil runs once for each matching
                        // entry, right after that entry's count is saved.
                        fetchAdUtil(activity, adContainer, skipContainer, position, adStyle, layout, adListener)
                    }
                }
            }
        }
    }
}
