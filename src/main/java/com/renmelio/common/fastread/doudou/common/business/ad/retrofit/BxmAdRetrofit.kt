/*
 * Builds the Retrofit client for the ad service: an OkHttp client with equal connect, read and
 * write timeouts, a shared pool, a converter interceptor, then a body-level logger, and a base URL
 * read from server config.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit

import android.text.TextUtils
import android.util.Log
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit
import com.renmelio.common.fastread.doudou.common.net.retrofit.FormObjConverterFactory
import com.renmelio.common.fastread.doudou.common.net.retrofit.MyHttpLoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class BxmAdRetrofit : BaseRetrofit() {

    override fun createOkHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
                .connectTimeout(provideTimeout().toLong(), TimeUnit.SECONDS)
                .readTimeout(provideTimeout().toLong(), TimeUnit.SECONDS)
                .writeTimeout(provideTimeout().toLong(), TimeUnit.SECONDS)
                .connectionPool(POOL)

        // OkHttp runs application interceptors in the order added, so the logger sees each request
        // after the converter interceptor has handled it.
        client.addInterceptor(FormObjConverterFactory.ObjConverterInterceptor())
        client.addInterceptor(MyHttpLoggingInterceptor { message -> Log.d("http", message) }.setLevel(HttpLoggingInterceptor.Level.BODY))

        return wrapOkHttpBuilder(client).build()
    }

    override fun getBaseUrl(): String {
        val host = Xutils.getServerConfig("BXM_HOST")
        // TextUtils.isEmpty treats null and empty config alike, so either selects the built-in
        // host.
        return if (TextUtils.isEmpty(host)) "http://2b.tandehao.com/" else host
    }

    /**
     * Returns the builder unchanged, so createOkHttpClient adds nothing after its own
     * interceptors.
     */
    override fun wrapOkHttpBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder

    companion object {
        val instance: BxmAdRetrofit
            @JvmStatic get() = getInstance(BxmAdRetrofit::class.java) { BxmAdRetrofit() }
    }

}
