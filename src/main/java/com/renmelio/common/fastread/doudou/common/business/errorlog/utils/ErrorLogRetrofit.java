/*
 * Retrofit setup for the error log server: getHost supplies the base URL, and the OkHttp builder
 * is passed through unchanged.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;

import okhttp3.OkHttpClient;

/**
 * 日志服务器
 */
public class ErrorLogRetrofit extends BaseRetrofit {
    private static final String DEFAULT_HOST = "https://log.example/";

    /**
     * 日志服务器地址：assets/config.properties 的 ERROR_LOG_HOST，没有时用默认地址
     */
    public static String getHost() {
        String host = Xutils.getServerConfig("ERROR_LOG_HOST");
        // TextUtils.isEmpty covers both a missing key (null) and an empty value, so either one
        // uses DEFAULT_HOST.
        return TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
    }

    @Override
    protected String getBaseUrl() {
        return getHost();
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        // No interceptors or timeouts are added here; the builder goes back as it was received.
        return builder;
    }
}
