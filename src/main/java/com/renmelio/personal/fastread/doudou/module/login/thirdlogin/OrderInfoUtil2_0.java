/*
 * Builds a fixed, ordered authorization parameter map and joins any map into one URL-encoded
 * key=value string. Callers build the map with buildAuthInfoMap first, then pass it to
 * buildOrderParam.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝授权信息的参数与拼接
 */
public class OrderInfoUtil2_0 {

    /**
     * The LinkedHashMap keeps insertion order, so keys appear in the joined string in exactly this
     * order. rsa2 true gives sign_type RSA2, false gives RSA.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId, boolean rsa2) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("apiname", "com.alipay.account.auth");
        map.put("app_id", appId);
        map.put("app_name", "mc");
        map.put("auth_type", "AUTHACCOUNT");
        map.put("biz_type", "openservice");
        map.put("pid", pid);
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        map.put("target_id", targetId);
        return map;
    }

    /**
     * key=value 以 "&" 连接，value 经 URL 编码
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A separator goes before every pair except the first, and only values are encoded, so
            // a map {a=1, b=x y} joins to a=1&b=x+y.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty string, so its pair comes out as key= with
            // nothing after it.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
