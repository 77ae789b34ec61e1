/*
 * BaseRetrofit for the main API host, obtained as a cached singleton through getInstance. The base
 * URL comes from the "MAIN_HOST" server config, falling back to a string resource, and is memoized
 * in mHost. BaseRetrofit's constructor calls getBaseUrl before wrapOkHttpBuilder, so mHost is
 * already set when the https check runs. For an https host, that check limits connections to TLS
 * 1.0–1.2 and the listed cipher suites.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import com.renmelio.common.fastread.doudou.app.Xutils;

import java.util.Collections;
import java.util.List;

public class SimpleRetrofit extends BaseRetrofit {

    /**
     * This field has no initializer, so the value set by getBaseUrl during the superclass
     * constructor is kept; an explicit initializer would reset it after super() returns.
     */
    private String mHost;

    public static SimpleRetrofit getInstance() {
        return getInstance(SimpleRetrofit.class, SimpleRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        // After the first lookup, the memoized host is returned, so later changes to the server
        // config do not affect this instance.
        if (!TextUtils.isEmpty(mHost)) return mHost;

        String mainHost = Xutils.getServerConfig("MAIN_HOST");
        if (TextUtils.isEmpty(mainHost)) {
            mainHost = Xutils.getContext().getString(com.renmelio.common.fastread.doudou.R.string.host);
        }
        this.mHost = mainHost;
        return this.mHost;
    }

    @Override
    protected OkHttpClient.Builder wrapOkHttpBuilder(OkHttpClient.Builder builder) {
        // A plain substring test: any host string containing "https" gets the restricted TLS
        // settings.
        if (!TextUtils.isEmpty(mHost) && mHost.contains("https")) {
            handleSsl(builder);
        }
        return builder;
    }

    private void handleSsl(OkHttpClient.Builder builder) {
        //限定https连接可用的TLS版本和加密套件
        List<ConnectionSpec> specs = Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256)
                .build());
        // The list holds only this spec, so every connection must negotiate one of the listed TLS
        // versions and cipher suites.
        builder.connectionSpecs(specs);
    }
}
