/*
 * Retrofit endpoint that posts a message click to the server as form-encoded fields.
 */
package com.renmelio.novel.fastread.doudou.module.message.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

public interface MessageApi {
    /**
     * ClickReporter fills the field map with message_id and position.
     */
    @FormUrlEncoded
    @POST("/yd/jpushmessage/click")
    Call<ResponseBody> reportClick(@FieldMap Map<String, String> params);
}
