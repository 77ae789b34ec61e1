/*
 * Retrofit setup whose base URL is read from the WEIBO_HOST server config entry. When that entry
 * is empty, a built-in default host is used instead. The OkHttp builder is returned unchanged, so
 * no extra interceptors or settings are added.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.retrofit.BaseRetrofit;

import okhttp3.OkHttpClient;

/**
 * 微博开放接口（2/users/show.json），地址可由 config.properties 的 WEIBO_HOST 指定
 */
public class SinaRetrofit extends BaseRetrofit {

    @Override
    protected String getBaseUrl() {
        String host = Xutils.getServerConfig("WEIBO_HOST");
        return TextUtils.isEmpty(host) ? "https://api.weibo.com/" : host;
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
