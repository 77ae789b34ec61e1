package com.renmelio.common.fastread.doudou.common.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON through Gson, or fastjson where the name says so.
 */
public class JsonUtils {
    private static final Gson sGson = new Gson();

    public static String bean2Json(Object bean) {
        return sGson.toJson(bean);
    }

    public static String bean2JsonByFastJson(Object bean) {
        return JSON.toJSONString(bean);
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T json2Bean(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    public static <T> T json2BeanByFastJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * The top-level fields of a JSON object as strings, in their order; nested objects and arrays
     * stay JSON text, null fields are left out. Empty or non-object text gives an empty map.
     */
    public static Map<String, String> jsonStrToMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        JsonElement element = new JsonParser().parse(json);
        if (!element.isJsonObject()) {
            return map;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
