/*
 * Stores objects as Gson JSON in a Glide DiskLruCache under cacheDir/object_cache, one value per
 * entry, with a size limit. Keys are hashed with MD5Util.md5 first, so any string can serve as a
 * key. The cache is opened on first use and opened again when it was closed or its folder is gone.
 * I/O errors are printed, and get then returns null while put does nothing.
 */
package com.renmelio.common.fastread.doudou.common.util;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.google.gson.Gson;
import com.renmelio.common.fastread.doudou.app.Xutils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Objects kept as JSON in a disk LRU cache under the app's cache folder, by any string key.
 * get returns null for a missing or unreadable entry.
 */
public class DiskLruCacheUtils {
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes; the int product fits with no overflow before it widens
     * to long.
     */
    private static final long MAX_SIZE = 20 * 1024 * 1024;
    private static final Gson sGson = new Gson();
    /**
     * Assigned only inside the synchronized getCache.
     */
    private static DiskLruCache sCache;

    private static synchronized DiskLruCache getCache() throws IOException {
        // The folder check reopens the cache when its directory was deleted while the cache object
        // stayed open.
        if (sCache == null || sCache.isClosed() || !sCache.getDirectory().exists()) {
            // A still-open cache is closed first so that the old instance is released before the
            // new one is opened.
            if (sCache != null && !sCache.isClosed()) {
                try {
                    sCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File dir = new File(Xutils.getContext().getCacheDir(), "object_cache");
            // App version 1 with one value per entry, so every entry holds only index 0.
            sCache = DiskLruCache.open(dir, 1, 1, MAX_SIZE);
        }
        return sCache;
    }

    public static <T> T get(String key, Type type) {
        String json = getString(key);
        // The Type overload can carry generic information, such as the element type of a List.
        return json == null ? null : sGson.fromJson(json, type);
    }

    public static <T> T get(String key, Class<T> clazz) {
        String json = getString(key);
        return json == null ? null : sGson.fromJson(json, clazz);
    }

    private static String getString(String key) {
        try {
            // The key is hashed so an arbitrary string maps to an entry key the cache accepts.
            DiskLruCache.Value value = getCache().get(MD5Util.md5(key));
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void put(String key, Object value) {
        put(key, value, false);
    }

    /**
     * With flush the journal is written to disk at once.
     */
    public static void put(String key, Object value, boolean flush) {
        try {
            DiskLruCache cache = getCache();
            // edit returns null while another edit of the same entry is open, and this write is
            // then dropped.
            DiskLruCache.Editor editor = cache.edit(MD5Util.md5(key));
            if (editor == null) {
                return;
            }
            try {
                editor.set(0, sGson.toJson(value));
                editor.commit();
            } finally {
                // After a successful commit this does nothing. If set or commit threw, it aborts
                // the edit so the entry is not left open for editing.
                editor.abortUnlessCommitted();
            }
            if (flush) {
                // Writes the journal to disk now instead of waiting for the cache to do it.
                cache.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
