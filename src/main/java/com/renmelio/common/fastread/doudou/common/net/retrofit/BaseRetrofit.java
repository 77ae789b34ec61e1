package com.renmelio.common.fastread.doudou.common.net.retrofit;

import a.a.i.a_2;

import android.util.Log;
import android.util.LruCache;

import c.j;
import c.x;

import e.a.a.h;
import e.n;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class BaseRetrofit {
    /**
     * 默认超时时间
     */
    private static final int DEFAULT_TIME_OUT = 12;

    private static final LruCache<String/*key*/, n> retrofitCache
            = new LruCache(4);

    private static final LruCache<String/*key*/, Object/*service*/> serviceCache
            = new LruCache(10);

    private static final LruCache<String/*key*/, BaseRetrofit/*service*/> instanceCache
            = new LruCache(3);

    protected static final j POOL = new j();

    private n mRetrofit;

    protected BaseRetrofit() {
        mRetrofit = getOrPut(retrofitCache, retrofitCacheKey(), () ->
                new n.a_2()
                        .a(getBaseUrl())
                        .a(FormObjConverterFactory.create())
                        .a(e.b.a.a_2.a())
                        .a(createOkHttpClient())
                        .a(h.a(a_2.b()))
                        .a());
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T create(Class<T> service) {
        return getOrPut(serviceCache, serverCacheKey(service.getName()), () -> mRetrofit.a(service));
    }

    protected x createOkHttpClient() {
        x.a_2 builder = new x.a_2()
                .a(provideTimeout(), TimeUnit.SECONDS)
                .b(provideTimeout(), TimeUnit.SECONDS)
                .c(provideTimeout(), TimeUnit.SECONDS)
                .a(POOL);
        //对象参数转换
        builder.a(new FormObjConverterFactory.ObjConverterInterceptor());
        //公共请求参数
        builder.a(new CommonRequestParamsInterceptor());
        //日志
        builder.a(new MyHttpLoggingInterceptor(message -> Log.d("http", message))
                .setLevel(c.b.a_2.a_3.BODY));
        return wrapOkHttpBuilder(builder).a();
    }

    private String retrofitCacheKey() {
        return getClass().getName() + getBaseUrl();
    }

    private String serverCacheKey(String serverName) {
        return retrofitCacheKey() + "=>" + serverName;
    }

    protected abstract String getBaseUrl();

    protected int provideTimeout() {
        return DEFAULT_TIME_OUT;
    }


    protected abstract x.a_2 wrapOkHttpBuilder(x.a_2 builder);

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
        return (T) getOrPut(instanceCache, name, callable::call);
    }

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
