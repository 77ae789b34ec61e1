/*
 * Sends custom events to MobclickAgent. Every overload except touTiaoEvent ends in
 * pvuvStatics(key, extra), which drops events with an empty key and sends the extra as the event
 * value only when it is not empty. touTiaoEvent instead sends a one-entry map directly.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.presenter

import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.Log
import com.renmelio.common.fastread.doudou.app.Xutils
import com.umeng.analytics.MobclickAgent

/**
 * 页面浏览、点击和广告的统计（友盟自定义事件）
 */
class AdPresenter {
    companion object {
        private const val TAG = "AdPresenter"

        /**
         * 事件 key 加附带的值
         */
        @JvmStatic
        fun pvuvStatics(key: String, extra: String) {
            if (TextUtils.isEmpty(key)) {
                return
            }
            Log.i(TAG, "pvuv: $key $extra")
            if (TextUtils.isEmpty(extra)) {
                MobclickAgent.onEvent(Xutils.getContext(), key)
            } else {
                MobclickAgent.onEvent(Xutils.getContext(), key, extra)
            }
        }

        /**
         * 事件 key 为字符串资源
         */
        @JvmStatic
        fun pvuvStatics(@StringRes resId: Int) {
            pvuvStaticsByString(Xutils.getContext().getString(resId))
        }

        /**
         * 列表第 index 项的统计，超出 resIds 的不统计
         */
        @JvmStatic
        fun pvuvStatics(index: Int, resIds: IntArray) {
            // An index outside resIds sends nothing, so items past the end of the resource table
            // are simply not counted.
            if (index < 0 || index >= resIds.size) {
                return
            }
            pvuvStatics(resIds[index])
        }

        /**
         * 列表中夹有广告时，跳过广告项计算第 position 项是第几本书
         */
        @JvmStatic
        fun <T> pvuvStatics(list: List<T>?, isAd: (T) -> Boolean, position: Int, resIds: IntArray) {
            // An ad at the position itself is never counted.
            if (list == null || position < 0 || position >= list.size || isAd(list[position])) {
                return
            }
            var index = 0
            // Counts the non-ad items before position: with [book, ad, book, book] and position 3
            // the index is 2, so resIds[2] is sent.
            for (i in 0 until position) {
                if (!isAd(list[i])) {
                    index++
                }
            }
            pvuvStatics(index, resIds)
        }

        @JvmStatic
        fun pvuvStaticsByString(key: String?) {
            // A null key becomes empty and is then dropped by the empty-key check.
            pvuvStatics(key ?: "", "")
        }

        /**
         * 广告统计
         * @param requestType ad_request / ad_show / ad_click
         */
        @JvmStatic
        fun pVUVAdStatics(requestType: String, adType: String?, position: Int) {
            // The extra is adType joined to position by an underscore; a null adType gives "_3"
            // for position 3.
            pvuvStatics(requestType, "${adType ?: ""}_$position")
        }

        /**
         * 头条事件统计
         */
        @JvmStatic
        fun touTiaoEvent(@StringRes eventRes: Int, key: String, value: String?) {
            val map = HashMap<String, String>()
            // A null value is stored as an empty string.
            map[key] = value ?: ""
            MobclickAgent.onEvent(Xutils.getContext(), Xutils.getContext().getString(eventRes), map)
        }
    }
}
