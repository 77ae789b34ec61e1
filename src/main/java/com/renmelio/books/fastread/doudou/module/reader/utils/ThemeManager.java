/*
 * Maps reader theme numbers to background drawables and builds the list of theme options. It also
 * manages a small shared LruCache of page Bitmaps keyed by an int. getCurNextBitmap and getBitmap
 * reuse a cached bitmap unless it is missing or recycled, creating a full-screen one otherwise.
 * getBitmap sizes its height from the screen, the notch height in PageLoader and an ad height set
 * through setAdHeight beforehand. clear and forceClear empty the cache.
 */
package com.renmelio.books.fastread.doudou.module.reader.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换主题的颜色管理
 */
public class ThemeManager {
    /**
     * These numbers are also stored in preferences by SettingManager and used as PageStyle
     * ordinals, so changing them remaps saved settings.
     */
    public static final int NORMAL = 0;
    public static final int YELLOW = 1;
    public static final int GREEN = 2;//豆沙绿
    public static final int LEATHER = 3;//秋叶黄
    public static final int GRAY = 4;
    public static final int NIGHT = 5;

    /**
     * Capacity 5 with the default size measure counts entries, so at most five bitmaps are held.
     * Bitmaps dropped from the cache are not recycled here. Both bitmap getters share this cache
     * and its key space.
     */
    public static LruCache<Integer, Bitmap> sLruCache = new LruCache<>(5);

    public static void setReaderTheme(int theme, View view) {
        // A number outside 0–5 matches no case and leaves the view's background unchanged.
        switch (theme) {
            case NORMAL:
                view.setBackgroundResource(R.drawable.theme_white_bg);
                break;
            case YELLOW:
                view.setBackgroundResource(R.drawable.theme_yellow_bg);
                break;
            case GREEN:
                view.setBackgroundResource(R.drawable.theme_green_bg);
                break;
            case LEATHER:
                view.setBackgroundResource(R.drawable.theme_leather_color_bg);
                break;
            case GRAY:
                view.setBackgroundResource(R.drawable.theme_gray_bg);
                break;
            case NIGHT:
                view.setBackgroundResource(R.drawable.theme_night_bg);
                break;
        }
    }

    /**
     * 获取缓存中的页面的bitmap对象
     */
    public static Bitmap getCurNextBitmap(int job) {
        Bitmap pageBitmap = sLruCache.get(job);
        // A recycled bitmap is replaced, so callers may recycle what they are given without
        // breaking later lookups.
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            // ARGB_8888 at screen size. If getBitmap already cached an RGB_565 bitmap under the
            // same key, that one is returned instead.
            pageBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(Xutils.getContext()), DisplayUtils.getScreenHeight(Xutils.getContext()), Bitmap.Config.ARGB_8888);
            sLruCache.put(job, pageBitmap);
        }
        return pageBitmap;
    }

    public static List<ReadTheme> getReaderThemeData(int chapterType) {
        // Entries come out in constant order, NORMAL to NIGHT.
        int[] themes = new int[]{NORMAL, YELLOW, GREEN, LEATHER, GRAY, NIGHT};
        List<ReadTheme> mReaderThemes = new ArrayList<>();
        for (int i = 0; i < themes.length; i++) {
            ReadTheme readTheme = new ReadTheme();
            readTheme.theme = (themes[i]);
            mReaderThemes.add(readTheme);
        }
        return mReaderThemes;
    }

    public static void clear() {
        if (sLruCache != null) {
            sLruCache.evictAll();
        }
    }

    /**
     * 获取缓存中的页面的bitmap对象
     */
    public static Bitmap getBitmap(int taskId) {
        Bitmap pageBitmap = sLruCache.get(taskId);
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            // Example: screen height 1920, notch 80 and ad height 200 give 2200 pixels, or 1800
            // for the special model. A new ad height affects only bitmaps created afterwards.
            int mHeight = DisplayUtils.getScreenHeight(Xutils.getContext()) + PageLoader.mNotchHeight + sAdHeight;
            mHeight = isSpecial() ? DisplayUtils.getScreenHeight(Xutils.getContext()) + PageLoader.mNotchHeight - sAdHeight : mHeight;
            pageBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(Xutils.getContext()), mHeight, Bitmap.Config.RGB_565);
            sLruCache.put(taskId, pageBitmap);
        }
        return pageBitmap;
    }

    public static boolean isSpecial() {
        // Matches one exact Build.MODEL string. Any other model uses the plus-ad-height size.
        if(TextUtils.equals(Build.MODEL,"Redmi Note 4X")){
            return true;
        }
        return false;
    }

    public static void forceClear() {
        ThemeManager.sLruCache.evictAll();
    }

    /**
     * Zero until setAdHeight is called.
     */
    private static int sAdHeight;

    public static void setAdHeight(int mAdHeight) {
        ThemeManager.sAdHeight = mAdHeight;
    }
}
