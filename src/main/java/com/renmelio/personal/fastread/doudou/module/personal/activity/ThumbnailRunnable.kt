/*
 * Runnable that puts a given bitmap into the activity's head_view avatar; it touches a view, so it
 * must run on the main thread.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.graphics.Bitmap
import android.widget.ImageView

import com.renmelio.personal.fastread.doudou.R

class ThumbnailRunnable(private var activity : UserInfoActivity,private var thumbNail : Bitmap) : Runnable{
    override fun run() {
        activity.findViewById<ImageView>(R.id.head_view).setImageBitmap(thumbNail)
    }
}
