package com.renmelio.common.fastread.doudou.common.net.retrofit;

import android.text.TextUtils;

import c.af;
import c.h;
import c.k;
import c.x;

import com.renmelio.common.fastread.doudou.app.Xutils;

import java.util.Collections;
import java.util.List;

public class SimpleRetrofit extends BaseRetrofit {

    private String mHost;

    public static SimpleRetrofit getInstance() {
        return getInstance(SimpleRetrofit.class, SimpleRetrofit::new);
    }

    @Override
    protected String getBaseUrl() {
        if (!TextUtils.isEmpty(mHost)) return mHost;

        String mainHost = Xutils.getServerConfig("MAIN_HOST");
        if (TextUtils.isEmpty(mainHost)) {
            mainHost = Xutils.getContext().getString(com.renmelio.common.fastread.doudou.R.string.host);
        }
        this.mHost = mainHost;
        return this.mHost;
    }

    @Override
    protected x.a_2 wrapOkHttpBuilder(x.a_2 builder) {
        if (!TextUtils.isEmpty(mHost) && mHost.contains("https")) {
            handleSsl(builder);
        }
        return builder;
    }

    private void handleSsl(x.a_2 builder) {
        //限定https连接可用的TLS版本和加密套件
        List<k> specs = Collections.singletonList(new k.a_2(k.b)
                .a(af.TLS_1_2, af.TLS_1_1, af.TLS_1_0)
                .a(h.aX, h.bb, h.ai, h.aI, h.aJ, h.E, h.bb)
                .a());
        builder.a(specs);
    }
}
