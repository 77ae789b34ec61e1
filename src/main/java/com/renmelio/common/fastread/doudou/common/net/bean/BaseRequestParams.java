/*
 * Builds the common parameter set sent with API requests, reading device, app, user and cache
 * settings when the object is created, and turns it into signed JSON. toJsonStr serializes the
 * bean to a map and passes it to sign, which stores its result in app_token. It then serializes
 * again with app_secret blanked, so the secret is part of the signature but not of the output.
 * sign drops four keys, sorts the rest by key with ParamsComparator, joins them as k=v pairs with
 * "&" and hashes the string with md5.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaseRequestParams {
    public int api_version = 3;//接口版本号
    public String app_token;//签名：参与签名的参数按key排序拼接后取md5
    public String __flush_cache = "0";//刷新缓存
    public String islogin = "0";//是否登陆，0-未登录；1-已登录
    public String device_id = UserUtils.getDeviceId();//设备唯一识别码
    /**
     * Current milliseconds followed by a four-digit random suffix: nextInt(8999) gives 0..8998, so
     * the suffix is 1000..9998; for example, millis 1700000000000 and suffix 4321 give
     * "17000000000004321".
     */
    public String req_time = System.currentTimeMillis() + "" + (new Random().nextInt(8999) + 1000);//请求时间戳
    public String app_key = Xutils.getContext().getResources().getString(R.string.app_key);//应用key
    public String app_secret = Xutils.getContext().getResources().getString(R.string.app_secret);
    public String user_id = UserUtils.getUserId();//用户id
    public String app_id = Xutils.getContext().getString(R.string.app_id);//应用id
    public String version = Xutils.getContext().getString(R.string.version);//APP版本号
    public String site = MMKVUserManager.getInstance().getLoginSex();  //用户性别喜好
    public String version_name;
    public String registration_id = UserUtils.getJpushRegistrationId();   //获取极光推送的ID
    public String channel_id = UserUtils.getChannelId();//渠道id
    public int is_free_version = MMKVDefaultManager.getInstance().isFreeVersion();//是否免费版

    public static final String APP_TOKEN = "app_token";
    public static final String APP_KEY = "app_key";
    public static final String FLUSH_CACHE = "__flush_cache";
    public static final String APP_SECRET = "app_secret";
    public static final String POST_CHANGE_GET = "post_change_get";


    public BaseRequestParams() {
        // The constructor runs after the field initializers and overwrites __flush_cache and
        // islogin with the current stored flags, as "1" or "0".
        this.__flush_cache = MMKVDefaultManager.getInstance().isClearCache() ? "1" : "0";

        version_name = Utils.getVersionName(Xutils.getContext());

        islogin = MMKVUserManager.getInstance().isUserLogin() ? "1" : "0";
    }

    public String toJsonStr() {
        String secret = app_secret;
        // The map comes from this bean's own JSON, so app_secret and every other serialized field
        // are signed; sign skips app_token, so a value left from an earlier call does not change
        // the new signature.
        app_token = sign(JsonUtils.jsonStrToMap(JsonUtils.bean2Json(this)));
        // The secret is blanked only for the second serialization and is restored afterwards, so a
        // later call signs with the real secret again.
        app_secret = "";
        String json = JsonUtils.bean2Json(this);
        app_secret = secret;
        return json;
    }

    /**
     * The signature of a request's parameters: all but app_key, app_token, __flush_cache and post_change_get,
     * sorted by key, joined as k=v pairs with "&", then md5.
     */
    public static String sign(Map<String, String> map) {
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
            // These four keys never take part in the signature, whatever their values.
            if (!TextUtils.equals(stringStringEntry.getKey(), APP_KEY) && !TextUtils.equals(stringStringEntry.getKey(), APP_TOKEN)
                    && !TextUtils.equals(stringStringEntry.getKey(), FLUSH_CACHE) && !TextUtils.equals(stringStringEntry.getKey(), POST_CHANGE_GET)) {
                list.add(stringStringEntry);
            }
        }
        // Sorting by key makes the result independent of the map's iteration order: {user_id=5,
        // api_version=3} always becomes "api_version=3&user_id=5".
        Collections.sort(list, new ParamsComparator());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> stringStringEntry : list) {
            // The separator goes only between pairs, so the string neither starts nor ends with
            // "&".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(stringStringEntry.getKey());
            sb.append("=");
            sb.append(stringStringEntry.getValue());
        }
        String signPre = sb.toString();
        return MD5Util.md5(signPre);
    }

    //默认正序
    public static class ParamsComparator implements Comparator<Map.Entry<String, String>> {
        /**
         * Orders entries by key with String.compareTo, by UTF-16 code unit, so "Z" sorts before
         * "a" and values are ignored; keys from a Map are unique, so ties cannot occur.
         */
        @Override
        public int compare(Map.Entry<String, String> aEntry, Map.Entry<String, String> bEntry) {
            //把K进行比较
            return (aEntry.getKey().compareTo(bEntry.getKey()));
        }
    }

}
