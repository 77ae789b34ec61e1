/*
 * BaseRetrofit whose base URL is read again on each getBaseUrl call: the MAIN_HOST server config
 * when set, otherwise the host string resource. Its OkHttp builder is returned unchanged.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;

import okhttp3.OkHttpClient;

/**
 * 与 SimpleRetrofit 相同的主站，每次取地址时重新读取配置
 */
public class DynamicSimpleRetrofit extends BaseRetrofit {

    @Override
    protected String getBaseUrl() {
        String mainHost = Xutils.getServerConfig("MAIN_HOST");
        // A null or empty config value falls back to the resource.
        if (TextUtils.isEmpty(mainHost)) {
            mainHost = Xutils.getContext().getString(R.string.host);
        }
        return mainHost;
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        return builder;
    }
}
