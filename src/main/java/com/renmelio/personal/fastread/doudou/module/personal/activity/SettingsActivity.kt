/*
 * Builds the settings screen, whose four rows route clicks through onClick to account management,
 * a cache-clearing dialog, an online version check and the about page. On creation it measures the
 * image and text caches on an IO thread and posts the formatted total back to the main thread. A
 * per-user preference flag decides whether the version red dot shows, and the flag is reset and
 * announced with RedPointEvent once seen. The activity registers with EventBus in onCreate,
 * unregisters in onDestroy and closes itself when a LoginEvent arrives.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.FileUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.versioncheck.VersionUpdateManager
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.personal.fastread.doudou.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * Reachable through ARouter by this path as well as through actionStart.
 */
@Route(path = "/personal/settings")
class SettingsActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Plain explicit-intent launch from any Activity, with no extras attached.
         */
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, SettingsActivity::class.java);
            activity.startActivity(intent);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_local_settings)
        titlebarView.setTitle(getString(R.string.settings))
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById<RelativeLayout>(R.id.account_management).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.clear_cache).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.version_update_control).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.about_us).setOnClickListener(this)


        // Runs asynchronously, so the cache size label fills in after onCreate returns.
        showCacheSize()
        // The key includes the current user id, so each user has a separate flag, and it reads
        // false when it was never set.
        val haveNewVersion = StorageUtils.getPreference(activity,"config","version_update${UserUtils.getUserId()}",false)
        findViewById<ImageView>(R.id.settings_red_point).setVisibility(if(haveNewVersion) View.VISIBLE else View.GONE)
        // Showing the dot consumes the flag: it is written back to false, so the dot appears only
        // on the first visit after the flag is set, and RedPointEvent tells subscribers the stored
        // state changed.
        if (haveNewVersion) {
            StorageUtils.setPreference(activity,"config","version_update${UserUtils.getUserId()}",false)
            EventBus.getDefault().post(RedPointEvent())
        }
        // Must be balanced by the unregister in onDestroy, or EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this)
    }

    override fun onClick(v: View?) {
        // A click with no view is ignored.
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.account_management -> {
                //账号管理
                ARouterUtils.toActivity("/personal/account_manage")
            }
            R.id.clear_cache -> {
                //清除缓存
                clearCache(this)
            }
            R.id.version_update_control -> {
                //版本更新
                VersionUpdateManager.getInstance().checkVersionFromNet(this, false, true)
            }
            R.id.about_us -> {
                //关于我们
                ARouterUtils.toActivity("/personal/about_us")
            }

        }
    }


    private fun clearCache(context: Context) {
        CustomDialog.show(this, "提示", "确定清除缓存吗?", object : CustomDialog.Callback {
            override fun onSure(materialDialog: Dialog?) {
                GlideImageLoader.clearDiskCache(context)
                // Deletes the text data folder found at CacheManager's path.
                FileUtils.deleteFolderFile(CacheManager.getInstance().pathDataTxt, true)

                // The label is set to the formatted size of 0 rather than measured again after the
                // deletions.
                val sizeStr = FileUtils.getFormatSize(0)
                findViewById<TextView>(R.id.cache_size).text = sizeStr
                // The dialog is dismissed only after both deletions and the label update have run.
                materialDialog?.dismiss()
            }

            override fun onCancel(materialDialog: Dialog?) {
                materialDialog?.dismiss()
            }
        }, false)
    }

    // Sizes the image and text caches off the main thread, then shows the total on the main thread
    private fun showCacheSize() {
        // scheduleDirect runs the folder walks on an RxJava IO thread, keeping disk reads off the
        // main thread.
        Schedulers.io().scheduleDirect(Runnable {
            val cacheFile = File(FileUtils.getCacheDir(Xutils.getContext()), "imgcache")
            val imageCacheSize = FileUtils.getFolderSize(cacheFile)

            val textCacheSize = FileUtils.getFolderSize(File(CacheManager.getInstance().pathDataTxt))
            // Both sizes are added before formatting, so one combined figure is shown.
            val sizeStr = FileUtils.getFormatSize(textCacheSize + imageCacheSize)

            // Views may only be touched on the main thread, so the label update is posted back
            // there.
            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                // The view is looked up and checked for null before use, since this runs some
                // time after onCreate.
                if (findViewById<View>(R.id.cache_size) != null) {
                    findViewById<TextView>(R.id.cache_size).text = sizeStr
                }
            })
        })
    }

    /**
     * Delivered on the main thread, and any LoginEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoginEvent(event: LoginEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this)
    }

}
