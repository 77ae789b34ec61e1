/*
 * Runnable meant for a worker thread. It reads the image chosen in the given intent, decodes a
 * downsampled bitmap, and posts it to the main thread inside a ThumbnailRunnable for the activity.
 * An intent without a data URI does nothing.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 在工作线程读取选中的图片，缩成头像大小后交给主线程显示
 */
public class LoadImageTask implements Runnable {
    /**
     * The smallest width and height, in pixels, that the sampled image must still reach.
     */
    private static final int THUMB_SIZE = 200;

    private final UserInfoActivity mActivity;
    private final Intent mData;

    public LoadImageTask(UserInfoActivity activity, Intent data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public void run() {
        Uri uri = mData.getData();
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size. The stream is closed and opened again for
            // the real decode because the first read has already consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            int sample = 1;
            // Doubles the sample while both halved sides stay at least 200. For a 1000x800 image
            // this gives 4: the check passes at 500x400 and 250x200, then stops at 125.
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = mActivity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            // A failed decode posts nothing, and any exception is only printed.
            if (bitmap != null) {
                AndroidSchedulers.mainThread().scheduleDirect(new ThumbnailRunnable(mActivity, bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
