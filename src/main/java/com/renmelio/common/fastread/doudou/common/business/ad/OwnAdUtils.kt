/*
 * Shows a self-hosted ad image in one of several styles and opens its link when tapped.
 * fetchSplashAd picks layout params and an optional inflated layout by adStyle, then loads
 * ad_image_url with Glide. On success it places the image (wrapped in a GifView) into the
 * container, or for style 2 hands the inflated layout to the listener. An empty URL or a failed
 * load goes to AdUtils.fetchAdFailed, except style 0, which tells the listener directly. Style 0
 * also runs a five-second countdown that updates the skip text and closes the ad at zero, and
 * every tap is logged before jumpOwnUrl opens the target.
 */
package com.renmelio.common.fastread.doudou.common.business.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean
import com.renmelio.common.fastread.doudou.common.business.ad.view.GifView
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref
import java.util.Timer
import java.util.TimerTask

class OwnAdUtils {

    companion object {
        /**
         * Does nothing when ad_image_jump is null. Only a query parameter is_jump_wx_client equal
         * to "1" tries an external VIEW intent. Any exception from startActivity, such as no app
         * handling the URI, falls back to the same in-app H5 route that every other URL takes.
         */
        private fun jumpOwnUrl(adConfig: ADConfigBean, activity: Activity) {
            adConfig.ad_image_jump?.let {
                val uri: Uri = Uri.parse(it)
                val types = uri.getQueryParameter("is_jump_wx_client")
                if (TextUtils.equals("1", types)) {
                    try {
                        val intent = Intent("android.intent.action.VIEW", uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        val map = linkedMapOf<String, String>()
                        map["url"] = it
                        map["title"] = "广告"
                        ARouterUtils.toActivity("/common/h5", map)
                    }

                } else {
                    val map = linkedMapOf<String, String>()
                    map["url"] = it
                    map["title"] = "广告"
                    ARouterUtils.toActivity("/common/h5", map)
                }
            }
        }

        /**
         * adStyle selects the presentation, with 0 being the full-screen countdown style. layout
         * is inflated only for style 2 and is otherwise just passed on to AdUtils.
         */
        fun fetchSplashAd(
            activity: Activity,
            adContainer: ViewGroup?,
            adConfig: ADConfigBean,
            skipContainer: TextView?,
            adStyle: Int,
            layout: Int,
            adListener: BaseAdListener?
        ) {
            // Without a caller container a detached FrameLayout stands in, so the later addView
            // and setOnClickListener calls always have a target. Nothing here attaches it to the
            // screen.
            val container = adContainer ?: FrameLayout(activity)
            // TextUtils.isEmpty is true for both null and "", so either case fails before any
            // layout work or timer starts.
            if (TextUtils.isEmpty(adConfig.ad_image_url)) {
                if (adStyle != 0) {
                    AdUtils.fetchAdFailed(activity, container, adConfig, adStyle, layout, adListener)
                } else {
                    adListener?.onAdLoadFailed()
                }
                return
            }
            var imageView: ImageView? = null
            // Each branch yields the params used when the image is added to the container. Styles
            // 2 and 3 also set imageView to the ImageView inside their inflated layout.
            val params = when (adStyle) {
                0 -> {
                    val fastSplashListener = adListener is SplashAdListener
                    if (fastSplashListener) {
                        (adListener as SplashAdListener).isShowSkipView(true)
                    }
                    // A mutable box so the timer task, which runs later, can decrement the shared
                    // counter.
                    val time = Ref.IntRef()
                    time.element = 5
                    skipContainer?.let {
                        val text = String.format(
                            activity.getString(R.string.ad_click_to_skip),
                            time.element
                        )
                        it.setText(text)
                    }

                    // The countdown starts here, before the image request, so it runs whether or
                    // not the load later succeeds. With period 1000 ms the text goes 5, 4, 3, 2,
                    // 1, and on the fifth tick the counter reaches 0, the timer is cancelled and
                    // onADClosed fires.
                    val timer = Timer(true)
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // Timer runs its task on a background daemon thread, so each tick is
                            // posted to the main thread before touching the TextView or the
                            // listener.
                            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                                time.element--
                                if (time.element == 0) {
                                    timer.cancel()
                                    adListener?.onADClosed()
                                } else {
                                    skipContainer?.let {
                                        val text = String.format(
                                            activity.getString(R.string.ad_click_to_skip),
                                            if (time.element > 0) time.element else 0
                                        )
                                        it.setText(text)
                                    }
                                }
                            })

                        }

                    }, 1000, 1000)

                    // The running timer is handed to a SplashAdListener after it has been
                    // scheduled.
                    if (fastSplashListener) {
                        (adListener as SplashAdListener).onFastADClosed(timer)
                    }

                    //全屏显示
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }

                1 -> {
                    // Full width, with a height of 50 converted from dp to pixels by
                    // DisplayUtils.dip2px.
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 50f))
                }

                2 -> {
                    // attachToRoot is false, so adContainer (possibly null) only informs the
                    // root's layout params and the view is not added. The listener receives it on
                    // success.
                    val inflate = LayoutInflater.from(activity).inflate(layout, adContainer, false)
                    // If the layout has no R.id.cover, imageView stays null and is replaced below
                    // by a standalone ImageView with no parent.
                    imageView = inflate.findViewById<ImageView>(R.id.cover)
                    val title = inflate.findViewById<TextView>(R.id.book_title)
                    val desc = inflate.findViewById<TextView>(R.id.desc)

                    title?.let {
                        it.setText(adConfig.title ?: "")
                    }

                    desc?.let {
                        it.setText(adConfig.description ?: "")
                    }

                    // This tap handler covers the inflated style-2 view, which is handed to the
                    // listener rather than placed in the container.
                    inflate.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AdUtils.pVUVAd("ad_click", adConfig)
                            if (adStyle != 0) {
                                // Passes the ad's position parsed with toInt, the style, the
                                // listener and the value 3 on to AdUtils before the jump.
                                AdUtils.addFullExposureTime(
                                    activity, container, skipContainer, adConfig.ad_position.toInt()
                                    , adStyle, layout, adListener, 3
                                )
                            }
                            jumpOwnUrl(adConfig, activity)
                        }

                    })

                    //全屏显示
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }

                3 -> {
                    // Inflated with no parent, so getRootView stops at this layout's root.
                    val inflate = View.inflate(activity, R.layout.layout_360_ad_container, null)
                    val title = inflate.findViewById<TextView>(R.id.ad_360_title)
                    imageView = inflate.findViewById<ImageView>(R.id.ad_chapter_container)
                    title.setText(adConfig.title ?: "")
                    // Height comes from the R.dimen.px_720 resource, already in pixels.
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        activity.resources.getDimensionPixelSize(R.dimen.px_720)
                    )
                }
                else -> {
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            // Styles 0, 1 and any unknown style reach here without an ImageView. FIT_XY stretches
            // the image to fill the params chosen above.
            if (null == imageView) {
                imageView = ImageView(activity)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
            }

            val options = RequestOptions().fitCenter()
            var context: Context = activity
            // Glide.with rejects a destroyed Activity, so in that case the load uses the context
            // from Xutils.getContext() instead. Activity.isDestroyed exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17) {
                val activityDestroyed = activity.isDestroyed
                if (activityDestroyed) {
                    context = Xutils.getContext()
                }
            }

            Glide.with(context).load(adConfig.ad_image_url).apply(options)
                .into(object : SimpleTarget<Drawable>() {
                    // Treated the same as an empty URL: style 0 reports to the listener, other
                    // styles go to AdUtils.fetchAdFailed.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        Log.i("own_ad", "onLoadFailed")
                        if (adStyle != 0) {
                            AdUtils.fetchAdFailed(activity, container, adConfig, adStyle, layout, adListener)
                        } else {
                            adListener?.onAdLoadFailed()
                        }
                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        Log.i("own_ad", "success " + resource)
                        // Glide delivers this on the main thread. Animatable drawables, such as
                        // animated GIFs, only play after start().
                        imageView.setImageDrawable(resource)
                        if (resource is Animatable) {
                            (resource as Animatable).start()
                        }

                        // Style 2 returns the inflated layout without touching the container. The
                        // style-3 branch and the default branch do the same work: clear the
                        // container, wrap the image's root view in a GifView and insert it at
                        // index 0 with the chosen params.
                        when (adStyle) {
                            2 -> {
                                adListener?.onAdLoadSucceeded(getRootView(imageView))
                            }

                            3 -> {
                                AdUtils.destroyAd(container)
                                container.removeAllViews()
                                val gifView = GifView(activity)
                                gifView.addView(getRootView(imageView))
                                container.addView(gifView, 0, params)
                                adListener?.onAdLoadSucceeded(container)
                            }

                            else -> {
                                AdUtils.destroyAd(container)
                                container.removeAllViews()
                                val gifView = GifView(activity)
                                gifView.addView(getRootView(imageView))
                                container.addView(gifView, 0, params)
                                adListener?.onAdLoadSucceeded(container)
                            }
                        }
                        // Shown is logged only after the image is ready, so failed loads log no
                        // ad_show.
                        AdUtils.pVUVAd("ad_show", adConfig)
                        // Set for every style. In style 0 it only logs the tap and opens the link,
                        // since addFullExposureTime is skipped.
                        container.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                AdUtils.pVUVAd("ad_click", adConfig)
                                if (adStyle != 0) {
                                    AdUtils.addFullExposureTime(
                                        activity, container, skipContainer, adConfig.ad_position.toInt()
                                        , adStyle, layout, adListener, 3
                                    )
                                }
                                jumpOwnUrl(adConfig, activity)
                            }
                        })
                    }

                })
        }

        /**
         * 图片所在布局的根 View；样式 0、1 没有布局，就是图片本身
         */
        private fun getRootView(view: View?): View? {
            // Climbs the parent chain while the parent is itself a View, stopping at a view with
            // no parent or a non-View parent. For example, the cover ImageView in a style-2 layout
            // returns the inflated root, a standalone ImageView returns itself, and null returns
            // null.
            var root = view
            while (root?.parent is View) {
                root = root.parent as View
            }
            return root
        }
    }
}
