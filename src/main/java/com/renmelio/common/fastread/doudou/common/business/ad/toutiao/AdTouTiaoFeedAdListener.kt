/*
 * Takes the first loaded feed ad, builds a view for it, and puts that view into adContainer.
 * onFeedAdLoad picks a layout by the ad's image mode and fills in the text, icon and images, using
 * the config's title and description when the ad has none. It then swaps the view into the
 * container, reports success to adListener, and registers the container for clicks with a fresh
 * click flag. onError does not report a failure; it passes the same activity, container, config,
 * style and layout to AdUtils.fetchRenderAd.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.toutiao

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.makeramen.roundedimageview.RoundedImageView
import kotlin.jvm.internal.Ref

class AdTouTiaoFeedAdListener(
    val activity: Activity,
    val adConfig: ADConfigBean,
    val adContainer: ViewGroup,
    val adListener: BaseAdListener?,
    val adStyle: Int,
    val layout: Int
) : TTAdNative.FeedAdListener {
    override fun onFeedAdLoad(ads: List<TTFeedAd>) {
        Log.i("toutiao_feed", "onFeedAdLoad")
        // An empty list returns here without calling adListener, so neither success nor failure is
        // reported.
        if (Utils.isEmptyList(ads)) {
            return
        }
        // Only the first ad is shown; any further ads in the list are ignored.
        val feedAd = ads[0]
        // Stays 0 for the small and group modes; only the two wide modes set it, and only the
        // video branch reads it.
        var videoHeight = 0.0
        // Content width is the screen width less 28dp of margin, e.g. 1080px minus 84px at density
        // 3 gives 996px.
        val screenWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 28f)
        // Each image mode has its own layout, and an unknown mode returns before the container is
        // touched and without any adListener call. The wide modes take a height of 9/16 of the
        // width, so 996px gives 560.25.
        val view = when (feedAd.imageMode) {
            TTAdConstant.IMAGE_MODE_SMALL_IMG -> {
                View.inflate(activity, R.layout.layout_tt_ad_small_pic, null)
            }
            TTAdConstant.IMAGE_MODE_GROUP_IMG -> {
                View.inflate(activity, R.layout.layout_tt_ad_group_pic, null)
            }
            TTAdConstant.IMAGE_MODE_LARGE_IMG -> {
                videoHeight = screenWidth * 0.5625
                View.inflate(activity, R.layout.layout_tt_ad_large_pic, null)
            }
            TTAdConstant.IMAGE_MODE_VIDEO -> {
                videoHeight = screenWidth * 0.5625
                View.inflate(activity, R.layout.layout_tt_ad_large_video, null)
            }
            else -> return
        }
        // The later lookups are null-checked because not every layout has every view; title is
        // used without a check, so all four layouts must contain ad_title.
        val title = view.findViewById<TextView>(R.id.ad_title)
        val desc = view.findViewById<TextView>(R.id.ad_desc)
        val source = view.findViewById<TextView>(R.id.ad_source)
        val icon = view.findViewById<RoundedImageView>(R.id.ad_icon)
        val image = view.findViewById<ImageView>(R.id.ad_image)
        val image1 = view.findViewById<ImageView>(R.id.ad_image1)
        val image2 = view.findViewById<ImageView>(R.id.ad_image2)
        val videoContainer = view.findViewById<FrameLayout>(R.id.ad_video)
        val detailBtn = view.findViewById<TextView>(R.id.ad_detail_btn)
        // Falls back from the ad's title to the config's title and then to an empty string; the
        // description does the same.
        title.text = feedAd.title ?: adConfig.title ?: ""
        desc?.text = feedAd.description ?: adConfig.description ?: ""
        // The source line is shown only when it is non-empty and differs from the title; otherwise
        // it keeps the visibility set in the layout.
        if (!TextUtils.equals(feedAd.title, feedAd.source) && !TextUtils.isEmpty(feedAd.source)) {
            source?.visibility = View.VISIBLE
            source?.text = feedAd.source
        }
        // The icon is revealed and loaded only when the layout has the view and the ad's icon is
        // valid.
        if (icon != null && feedAd.icon != null && feedAd.icon!!.isValid) {
            icon.visibility = View.VISIBLE
            GlideImageLoader.load(feedAd.icon!!.imageUrl, icon, GlideImageLoader.getEmptyConfig())
        }
        // The button label follows the interaction type: download, dial, or a details label for
        // every other type.
        when (feedAd.interactionType) {
            TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {
                detailBtn?.text = "立即下载"
            }
            TTAdConstant.INTERACTION_TYPE_DIAL -> {
                detailBtn?.text = "立即拨打"
            }
            else -> {
                detailBtn?.text = "查看详情"
            }
        }
        when (feedAd.imageMode) {
            TTAdConstant.IMAGE_MODE_SMALL_IMG -> {
                Log.i("toutiao_feed", "小图类型广告： " + feedAd.imageList?.getOrNull(0)?.imageUrl)
                if (!Utils.isEmptyList(feedAd.imageList)) {
                    val imageBean = feedAd.imageList[0]
                    if (image != null && imageBean.isValid) {
                        GlideImageLoader.load(
                            imageBean.imageUrl,
                            image,
                            GlideImageLoader.getEmptyConfig()
                        )
                    }
                }
            }
            TTAdConstant.IMAGE_MODE_GROUP_IMG -> {
                Log.i("toutiao_feed", "组图类型广告：" + feedAd.imageList?.getOrNull(1)?.imageUrl)
                if (!Utils.isEmptyList(feedAd.imageList)) {
                    // Group ads need at least three images; with fewer, none of the three image
                    // views is loaded.
                    if (feedAd.imageList.size > 2) {
                        val imageBean = feedAd.imageList[0]
                        val imageBean1 = feedAd.imageList[1]
                        val imageBean2 = feedAd.imageList[2]
                        if (image != null && imageBean.isValid) {
                            GlideImageLoader.load(
                                imageBean.imageUrl,
                                image,
                                GlideImageLoader.getEmptyConfig()
                            )
                        }
                        if (image1 != null && imageBean1.isValid) {
                            GlideImageLoader.load(
                                imageBean1.imageUrl,
                                image1,
                                GlideImageLoader.getEmptyConfig()
                            )
                        }
                        if (image2 != null && imageBean2.isValid) {
                            GlideImageLoader.load(
                                imageBean2.imageUrl,
                                image2,
                                GlideImageLoader.getEmptyConfig()
                            )
                        }
                    }
                }
            }
            TTAdConstant.IMAGE_MODE_LARGE_IMG -> {
                Log.i("toutiao_feed", "大图类型广告： " + feedAd.imageList?.getOrNull(0)?.imageUrl)
                if (!Utils.isEmptyList(feedAd.imageList)) {
                    // Sizes the image to the content width at 9/16 of it in height, e.g. 996 by
                    // 560 after truncation.
                    val params = FrameLayout.LayoutParams(screenWidth, (screenWidth * 0.5625).toInt())
                    image?.layoutParams = params
                    val imageBean = feedAd.imageList[0]
                    if (image != null && imageBean.isValid) {
                        GlideImageLoader.load(
                            imageBean.imageUrl,
                            image,
                            GlideImageLoader.getEmptyConfig()
                        )
                    }
                }
            }
            TTAdConstant.IMAGE_MODE_VIDEO -> {
                Log.i("toutiao_feed", "视频类型广告： " + feedAd.imageList?.getOrNull(0)?.imageUrl)
                if (videoContainer != null) {
                    // The height set for this mode at the top is positive whenever the content
                    // width is.
                    if (videoHeight > 0) {
                        videoContainer.layoutParams = FrameLayout.LayoutParams(screenWidth, videoHeight.toInt())
                    }
                    val videoView = feedAd.adView
                    // If the ad view already has a parent, the container's current children are
                    // left as they are.
                    if (videoView != null && videoView.parent == null) { //video view防止多次添加具有父布局
                        videoContainer.removeAllViews()
                        videoContainer.addView(videoView)
                    }
                }
            }
        }
        // Runs while the previous ad view is still attached; the container is then cleared so it
        // holds only the new view.
        AdUtils.destroyAd(adContainer)
        adContainer.removeAllViews()
        adContainer.addView(view)
        // Success is reported before the click listener is registered.
        adListener?.onAdLoadSucceeded(adContainer)
        val clickView = ArrayList<View>()
        // The container alone serves as both the click view list and the creative click view list,
        // so a tap anywhere in it counts.
        clickView.add(adContainer)
        // Each loaded ad gets a new flag, starting false, which is shared with the interaction
        // listener along with this listener.
        val isClicked = Ref.BooleanRef()
        isClicked.element = false
        feedAd.registerViewForInteraction(adContainer, clickView, clickView, AdTouTiaoFeedAdInteractionListener(isClicked, this))
    }

    /**
     * A load error is not passed on as a failure here; the same parameters go to
     * AdUtils.fetchRenderAd to try a rendered ad instead.
     */
    override fun onError(code: Int, message: String?) {
        Log.i("toutiao_feed", "onError code: $code  message: $message")
        // 失败时改为拉取渲染广告
        AdUtils.fetchRenderAd(activity, adContainer, adConfig, adStyle, layout, adListener)
    }

}
