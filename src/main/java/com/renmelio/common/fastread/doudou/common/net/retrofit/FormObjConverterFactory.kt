/*
 * Converts an object passed as a Retrofit query parameter marked with Obj into one encoded form
 * string, and then splits that string back into separate query parameters before the request is
 * sent. The factory has to be registered with Retrofit and the nested interceptor with the OkHttp
 * client. Expansion only happens when the parameter's name is PLACEHOLDER.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams
import com.renmelio.common.fastread.doudou.common.util.JsonUtils
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.net.URLDecoder
import java.net.URLEncoder

private fun String.decode(): String = URLDecoder.decode(this, "utf-8")

private fun String.encode(): String = URLEncoder.encode(this, "utf-8")

/**
 * `@Obj @Query("placeholder")` 参数：对象先转成 "k1=v1&k2=v2"（值经 encode），
 * 再由 [ObjConverterInterceptor] 把 placeholder 展开成一个个查询参数。
 */
class FormObjConverterFactory : Converter.Factory() {

    // Returning null for parameters without Obj lets Retrofit fall back to its other converters.
    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? {
        if (annotations.none { it is Obj }) {
            return null
        }
        return Converter<Any, String> { value -> toForm(value) }
    }

    /**
     * 展开 url 中的 placeholder 参数
     */
    class ObjConverterInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url()
            // Each Obj parameter in one method adds its own placeholder value, so every value is
            // collected and expanded.
            val forms = url.queryParameterValues(PLACEHOLDER)
            if (forms.isEmpty()) {
                return chain.proceed(request)
            }
            // The placeholder itself is dropped so that only the expanded pairs reach the server.
            val builder = url.newBuilder().removeAllQueryParameters(PLACEHOLDER)
            forms.filterNotNull().forEach { form ->
                form.split("&").filter { it.isNotEmpty() }.forEach { pair ->
                    val index = pair.indexOf('=')
                    // A check of index > 0 skips pairs with no '=' or an empty key, such as "flag"
                    // or "=x". The key and value are decoded here because addQueryParameter
                    // encodes them again.
                    if (index > 0) {
                        builder.addQueryParameter(pair.substring(0, index).decode(), pair.substring(index + 1).decode())
                    }
                }
            }
            return chain.proceed(request.newBuilder().url(builder.build()).build())
        }
    }

    companion object {
        const val PLACEHOLDER = "placeholder"

        @JvmStatic
        fun create(): FormObjConverterFactory = FormObjConverterFactory()

        /**
         * BaseRequestParams 带签名(toJsonStr)，其他对象按字段转换；空值不传
         */
        @JvmStatic
        fun toForm(value: Any): String {
            // Null values are dropped, and keys and values are encoded so that a '&' or '=' inside
            // a value survives the interceptor's split. For example, {"q":"a&b"} becomes
            // "q=a%26b". An object with no non-null fields gives an empty string, which the
            // interceptor expands to no parameters.
            val json = if (value is BaseRequestParams) value.toJsonStr() else JsonUtils.bean2Json(value)
            return JsonUtils.jsonStrToMap(json).entries
                    .filter { it.value != null }
                    .joinToString("&") { it.key.encode() + "=" + it.value.encode() }
        }
    }
}
