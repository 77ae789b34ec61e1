/*
 * Shares Retrofit instances, service proxies and subclass singletons through three size-bounded
 * LruCaches, each filled lazily by getOrPut. The constructor looks up a Retrofit keyed by subclass
 * name plus base URL and builds one only on a miss. create then caches service proxies under that
 * key plus the interface name. Subclasses supply getBaseUrl and wrapOkHttpBuilder, which this
 * constructor calls before the subclass's own field initializers run.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import io.reactivex.schedulers.Schedulers;

import android.util.Log;
import android.util.LruCache;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class BaseRetrofit {
    /**
     * 默认超时时间
     */
    private static final int DEFAULT_TIME_OUT = 12;

    /**
     * LruCache counts entries here, so at most 4 Retrofits are kept; an evicted one is rebuilt on
     * the next constructor call that needs it.
     */
    private static final LruCache<String/*key*/, Retrofit> retrofitCache
            = new LruCache(4);

    private static final LruCache<String/*key*/, Object/*service*/> serviceCache
            = new LruCache(10);

    private static final LruCache<String/*key*/, BaseRetrofit/*service*/> instanceCache
            = new LruCache(3);

    /**
     * One pool shared by every client built here, so rebuilt clients reuse open connections.
     */
    protected static final ConnectionPool POOL = new ConnectionPool();

    private Retrofit mRetrofit;

    protected BaseRetrofit() {
        // The builder lambda runs only on a cache miss, so on a hit neither createOkHttpClient nor
        // wrapOkHttpBuilder is called for this instance.
        mRetrofit = getOrPut(retrofitCache, retrofitCacheKey(), () ->
                new Retrofit.Builder()
                        .baseUrl(getBaseUrl())
                        .addConverterFactory(FormObjConverterFactory.create())
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                        .client(createOkHttpClient())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .build());
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T create(Class<T> service) {
        // The key includes the base URL, so the same interface used against two hosts gets two
        // separate proxies.
        return (T) getOrPut(serviceCache, serverCacheKey(service.getName()), () -> mRetrofit.create(service));
    }

    protected OkHttpClient createOkHttpClient() {
        // The same timeout is applied to connect, read and write, 12 seconds each unless
        // provideTimeout is overridden.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(provideTimeout(), TimeUnit.SECONDS)
                .readTimeout(provideTimeout(), TimeUnit.SECONDS)
                .writeTimeout(provideTimeout(), TimeUnit.SECONDS)
                .connectionPool(POOL);
        //对象参数转换
        builder.addInterceptor(new FormObjConverterFactory.ObjConverterInterceptor());
        //公共请求参数
        builder.addInterceptor(new CommonRequestParamsInterceptor());
        //日志
        builder.addInterceptor(new MyHttpLoggingInterceptor(message -> Log.d("http", message))
                .setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY));
        // The subclass hook runs last, so it can change any default set above.
        return wrapOkHttpBuilder(builder).build();
    }

    private String retrofitCacheKey() {
        // For example, the class name "...SimpleRetrofit" followed by the base URL; changing
        // either gives a new Retrofit.
        return getClass().getName() + getBaseUrl();
    }

    private String serverCacheKey(String serverName) {
        return retrofitCacheKey() + "=>" + serverName;
    }

    protected abstract String getBaseUrl();

    protected int provideTimeout() {
        return DEFAULT_TIME_OUT;
    }


    protected abstract OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder);

    /**
     * 获取 BaseRetrofit 实例，缓存实例，但是也可自己直接自己new
     *
     * @param clazz    BaseRetrofit 的 Class 对象
     * @param callable new对象
     * @param <T>      class
     * @return 实例
     */
    protected synchronized static <T extends BaseRetrofit> T getInstance(Class<T> clazz, Callable<T> callable) {
        String name = clazz.getName();
        // Keyed by class name only, so the callable runs on the first call, and again only after
        // the instance has been evicted from the 3-entry cache.
        return (T) getOrPut(instanceCache, name, callable::call);
    }

    /**
     * Both this method and getInstance lock the class, and the lock is reentrant, so the nested
     * path getInstance, then constructor, then getOrPut does not block itself. Any failure,
     * including LruCache rejecting a null value, is wrapped in a RuntimeException and nothing is
     * cached, so the next call tries again.
     */
    private static synchronized <T, R> R getOrPut(LruCache<T, R> cache, T key, Callable<R> putCb) {
        R r = cache.get(key);
        if (r == null) {
            try {
                r = putCb.call();
                cache.put(key, r);
            } catch (Exception e) {
                throw new RuntimeException("init map value err", e);
            }
        }
        return r;
    }

}
