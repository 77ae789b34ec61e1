// Stand-in for AllenVersionChecker v2: the version request (a GET of the given URL).
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(requestUrl, listener);
    }
}
