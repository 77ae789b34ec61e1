/*
 * Sends error-log reports and refreshes the switch that gates them. httpLogSwitch fetches the
 * server switch through Retrofit and stores log_switch and timeout_upload in plain in-memory
 * fields of MMKVDefaultManager. httpLogReportByOkHttp reads that flag and, only when it is on,
 * sends the request's fields as URL data in a plain OkHttp GET. The flag starts false for each new
 * manager instance, so reports are dropped until httpLogSwitch has succeeded at least once in the
 * process.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.net.bean.ErrorLogRequest;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * 监测、日志等网络请求工具
 */
public class ErrorLogUtil {
    /**
     * Created on the first enabled report and reused for every later one.
     */
    static OkHttpClient sOkHttpClient;

    public static void httpLogReportByOkHttp(ErrorLogRequest errorLogRequest) {
        if (!MMKVDefaultManager.getInstance().isHttpLogSwitch()) {
            return;
        }
        // The request is serialised to JSON and then flattened into a string map, so each of its
        // fields becomes one entry passed on to the URL builder.
        Map<String, String> maps = JsonUtils.jsonStrToMap(errorLogRequest.toJsonStr());//所有参数
        if(sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }

        // The report path is appended to ErrorLogRetrofit's host, and Utils.linkUrl combines it
        // with the map. The data therefore travels in the URL of a GET, not as a form body as in
        // ErrorLogService.
        String httpUrl = Utils.linkUrl(ErrorLogRetrofit.getHost() + "yd/exceptionlog/report", maps);
        //创建一个Request
        Request request = new Request.Builder()
                .url(httpUrl)
                .build();
        //new call
        Call call = sOkHttpClient.newCall(request);
        //请求执行
        try {
            // enqueue runs the call on OkHttp's dispatcher threads and returns at once; the
            // outcome is ignored except for closing the response.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e == null){
                        return;
                    }
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the response releases its body and lets the connection return to the
                    // pool.
                    response.close();
                }
            });
        } catch (OutOfMemoryError e) {

        }

    }

    public static void httpLogSwitch() {
        // The service is built by RetrofitHelper using ErrorLogRetrofit's configuration.
        ErrorLogService errorLogService = RetrofitHelper.getInstance().createService(ErrorLogRetrofit.class,ErrorLogService.class);
        errorLogService.errorLogSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                  }

                  @Override
                  public void onNext(ResponseBody s) {
                      // {"result":{"data":{"log_switch":1,"timeout_upload":4}}}，log_switch 为 1 时开启上报
                      try {
                          // result must be present, or a JSONException is caught below and the
                          // stored values stay unchanged. A missing data object turns the switch
                          // off and stores a timeout of 0, which getHttpTimeoutUpload later reads
                          // back as 4. Example: log_switch 1 enables reporting, while 0 or an
                          // absent key disables it.
                          JSONObject data = new JSONObject(s.string()).getJSONObject("result").optJSONObject("data");
                          MMKVDefaultManager.getInstance().setHttpLogSwitch(data != null && data.optInt("log_switch") == 1);
                          MMKVDefaultManager.getInstance().setHttpTimeoutUpload(data == null ? 0 : data.optInt("timeout_upload"));
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }

                  @Override
                  public void onError(Throwable e) {

                  }

                  @Override
                  public void onComplete() {

                  }
              });
    }

}
