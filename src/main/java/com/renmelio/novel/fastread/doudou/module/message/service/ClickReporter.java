package com.renmelio.novel.fastread.doudou.module.message.service;

import android.util.Log;

import c.ad;

import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.novel.fastread.doudou.module.message.api.MessageApi;

import e.b_2;
import e.d_2;
import e.m;

import java.util.HashMap;
import java.util.Map;

public class ClickReporter {
    /**
     * Fire-and-forget report. Position 0 is the header image and 1 to 5 are the sub-item rows. A
     * response is only logged, and failures are dropped without retry.
     */
    public static void report(String msgId, int position) {
        RetrofitHelper x = RetrofitHelper.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("position", position + "");
        params.put("message_id", msgId);
        x.createService(MessageApi.class).reportClick(params)
                .a(new d_2<ad>() {
                    @Override
                    public void onResponse(b_2<ad> call, m<ad> response) {
                        if (response != null) {
                            Log.d("MsgDebug", response.toString());
                        }
                    }

                    @Override
                    public void onFailure(b_2<ad> call, Throwable t) {

                    }
                });
    }

}
