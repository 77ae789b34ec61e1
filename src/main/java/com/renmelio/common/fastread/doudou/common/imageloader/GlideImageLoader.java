/*
 * Wraps Glide so that each load first runs canLoad, then builds a request whose options come from
 * GlideImageConfig through apply. An image is loaded either straight into an ImageView or as a
 * bitmap handed to a listener. The remaining methods trim or clear Glide's memory and disk caches.
 */
package com.renmelio.common.fastread.doudou.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renmelio.common.fastread.doudou.common.util.ThreadPoolUtil;

/**
 * Loads images with Glide. Loads for a finishing or destroyed activity are skipped.
 */
public class GlideImageLoader {

    /**
     * Crop to fill, no placeholder, full disk cache.
     */
    public static GlideImageConfig getEmptyConfig() {
        // A fresh config on each call, built from Builder defaults.
        return new GlideImageConfig.Builder().build();
    }

    public static void load(String url, ImageView imageView) {
        load(url, imageView, getEmptyConfig());
    }

    public static void load(@DrawableRes int resId, ImageView imageView) {
        if (!canLoad(imageView)) {
            return;
        }
        // A resource load uses Glide's default options; no config is applied.
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public static void load(String url, ImageView imageView, GlideImageConfig config) {
        if (!canLoad(imageView)) {
            return;
        }
        // asBitmap decodes to a static Bitmap, so an animated GIF shows only its first frame.
        if (config.isAsBitmap()) {
            apply(Glide.with(imageView.getContext()).asBitmap().load(url), config).into(imageView);
        } else {
            apply(Glide.with(imageView.getContext()).load(url), config).into(imageView);
        }
    }

    /**
     * The bitmap goes to the listener; the listener puts it on the view itself.
     */
    public static void load(String url, ImageView imageView, GlideImageConfig config,
                            final GlideBitmapLoadingListener listener) {
        if (!canLoad(imageView)) {
            return;
        }
        // Always decoded as a bitmap, whatever isAsBitmap says. The image view supplies only the
        // context and the canLoad check, because the target is a CustomTarget, not the view.
        apply(Glide.with(imageView.getContext()).asBitmap().load(url), config)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (listener != null) {
                            listener.onSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private static <T> RequestBuilder<T> apply(RequestBuilder<T> builder, GlideImageConfig config) {
        RequestOptions options = new RequestOptions();
        // With rounding, cropping and rounding go in one transforms call, cropping first so the
        // corners are cut on the final shape; for example, radius 8 with crop type 0 gives
        // CenterCrop, then RoundedCorners(8).
        if (config.getRoundedRadius() > 0) {
            options = options.transforms(config.getCropType() == 1 ? new FitCenter() : new CenterCrop(),
                    new RoundedCorners(config.getRoundedRadius()));
        } else if (config.getCropType() == 1) {
            options = options.fitCenter();
        } else {
            options = options.centerCrop();
        }
        // A null or 0 id leaves the option unset, and so does errorResId below.
        if (config.getPlaceHolderResId() != null && config.getPlaceHolderResId() != 0) {
            options = options.placeholder(config.getPlaceHolderResId());
        }
        if (config.getErrorResId() != null && config.getErrorResId() != 0) {
            options = options.error(config.getErrorResId());
        }
        // Only NONE turns the disk cache off; every other value maps to Glide's ALL.
        options = options.diskCacheStrategy(config.getDiskCacheStrategy() == GlideImageConfig.DiskCache.NONE
                ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL);
        // LOW and HIGH map to the matching Glide priorities; anything else maps to NORMAL.
        switch (config.getPriority()) {
            case LOW:
                options = options.priority(Priority.LOW);
                break;
            case HIGH:
                options = options.priority(Priority.HIGH);
                break;
            default:
                options = options.priority(Priority.NORMAL);
                break;
        }
        RequestBuilder<T> request = builder.apply(options);
        // The transition goes on the request rather than in RequestOptions, because Glide keeps
        // transitions separate from options.
        if (config.getAnimResId() != null && config.getAnimResId() != 0) {
            request = request.transition(GenericTransitionOptions.<T>with(config.getAnimResId()));
        }
        return request;
    }

    private static boolean canLoad(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        Context context = imageView.getContext();
        // Only an Activity context is checked, because Glide.with throws for a destroyed activity;
        // other contexts, such as the application, always pass.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    public static void trimMemory(Context context, int level) {
        // Passes the system trim level on, so Glide frees memory according to that level.
        Glide.get(context).trimMemory(level);
    }

    public static void clearMemory(Context context) {
        if (context == null) {
            return;
        }
        // A null context is ignored; Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * Runs on a worker thread, as Glide requires.
     */
    public static void clearDiskCache(Context context) {
        // The application context is captured so the queued task does not hold an activity.
        final Context appContext = context.getApplicationContext();
        ThreadPoolUtil.getInstance().addTask(() -> Glide.get(appContext).clearDiskCache());
    }
}
