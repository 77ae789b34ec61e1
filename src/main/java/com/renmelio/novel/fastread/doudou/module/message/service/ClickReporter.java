/*
 * Sends a message click to the server in the background through MessageApi. The adapter passes the
 * message id and the tapped position, 0 for the banner and 1–5 for sub-rows. The response is only
 * logged, and failures are ignored.
 */
package com.renmelio.novel.fastread.doudou.module.message.service;

import android.util.Log;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.novel.fastread.doudou.module.message.api.MessageApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class ClickReporter {
    public static void report(String msgId, int position) {
        RetrofitHelper retrofitHelper = RetrofitHelper.getInstance();
        Map<String, String> params = new HashMap<>();
        // Form fields are strings, so the position is converted by string concatenation.
        params.put("position", position + "");
        params.put("message_id", msgId);
        // enqueue makes the call asynchronous, so report returns at once and can be called from a
        // click handler on the UI thread.
        retrofitHelper.createService(MessageApi.class).reportClick(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null) {
                            Log.d("MsgDebug", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

}
