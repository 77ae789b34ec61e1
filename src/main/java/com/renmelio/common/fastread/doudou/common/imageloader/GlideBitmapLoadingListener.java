package com.renmelio.common.fastread.doudou.common.imageloader;

import android.graphics.Bitmap;

/**
 * Result of loading an image as a bitmap; both calls come on the main thread.
 */
public interface GlideBitmapLoadingListener {
    void onSuccess(Bitmap bitmap);

    void onError();
}
