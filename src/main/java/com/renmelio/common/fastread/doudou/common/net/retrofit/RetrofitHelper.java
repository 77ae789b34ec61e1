/*
 * Singleton entry point for creating Retrofit service interfaces, either from SimpleRetrofit or
 * from a given BaseRetrofit subclass. For a subclass, BaseRetrofit.getInstance is given a factory
 * that builds the subclass by reflection.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import java.lang.reflect.Constructor;

/**
 * Retrofit 服务入口：默认使用主站 SimpleRetrofit，也可指定其他 BaseRetrofit
 */
public class RetrofitHelper {

    private static volatile RetrofitHelper sInstance;

    private RetrofitHelper() {
    }

    public static RetrofitHelper getInstance() {
        // Double-checked locking. The volatile field makes the instance published inside the lock
        // visible to other threads.
        if (sInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitHelper();
                }
            }
        }
        return sInstance;
    }

    public <S> S createService(Class<S> service) {
        return SimpleRetrofit.getInstance().createService(service);
    }

    public <R extends BaseRetrofit, S> S createService(Class<R> retrofitClass, Class<S> service) {
        R retrofit = BaseRetrofit.getInstance(retrofitClass, () -> {
            // The subclass needs a no-argument constructor, otherwise getDeclaredConstructor
            // throws NoSuchMethodException. setAccessible lets a private constructor be used as
            // well.
            Constructor<R> constructor = retrofitClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        });
        return retrofit.createService(service);
    }
}
