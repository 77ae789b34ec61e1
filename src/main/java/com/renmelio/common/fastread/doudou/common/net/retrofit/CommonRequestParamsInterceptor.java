/*
 * OkHttp interceptor that merges the shared BaseRequestParams fields into each outgoing request
 * and signs the result with BaseRequestParams.sign. A form body is rebuilt with the merged fields.
 * Any other request, including one with a non-form body, gets the fields as query parameters and
 * keeps its body. A request that already carries app_token passes through unchanged, so it is not
 * signed twice.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共请求参数：没有签名(app_token)的请求补上 BaseRequestParams 的参数，并按 BaseRequestParams.toJsonStr 的规则签名。
 * 表单请求加在表单里，其余加在 url 上。
 */
public class CommonRequestParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            // Form fields with the same name collapse to the last value, because the map keeps one
            // value per name.
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < body.size(); i++) {
                params.put(body.name(i), body.value(i));
            }
            // The presence of app_token, even with an empty value, marks the request as already
            // signed.
            if (params.containsKey(BaseRequestParams.APP_TOKEN)) {
                return chain.proceed(request);
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : signedParams(params).entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            // The original method is kept; only the body is swapped for the signed form.
            return chain.proceed(request.newBuilder().method(request.method(), builder.build()).build());
        }
        // All non-form requests are signed through the query string.
        if (url.queryParameter(BaseRequestParams.APP_TOKEN) != null) {
            return chain.proceed(request);
        }
        // Repeated query names also collapse to their last value here.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < url.querySize(); i++) {
            params.put(url.queryParameterName(i), url.queryParameterValue(i));
        }
        // query(null) removes every existing parameter. They are re-added from the signed map, so
        // their order follows HashMap iteration, not the original URL.
        HttpUrl.Builder urlBuilder = url.newBuilder().query(null);
        for (Map.Entry<String, String> entry : signedParams(params).entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build());
    }

    /**
     * 公共参数 + 请求自己的参数，签名同 BaseRequestParams.toJsonStr（BaseRequestParams.sign），之后 app_secret 置空
     */
    static Map<String, String> signedParams(Map<String, String> requestParams) {
        // Starts from a new BaseRequestParams turned into a map, which gives the shared fields
        // with their default values.
        Map<String, String> params = new HashMap<>(JsonUtils.jsonStrToMap(JsonUtils.bean2Json(new BaseRequestParams())));
        // Any default token is dropped, so sign never sees a token from the defaults.
        params.remove(BaseRequestParams.APP_TOKEN);
        // A request value overrides a shared field with the same name.
        params.putAll(requestParams);
        params.put(BaseRequestParams.APP_TOKEN, BaseRequestParams.sign(params));
        // The blanking comes after signing: sign sees whatever app_secret held in the merged map,
        // while the request carries an empty value.
        params.put(BaseRequestParams.APP_SECRET, "");
        return params;
    }
}
