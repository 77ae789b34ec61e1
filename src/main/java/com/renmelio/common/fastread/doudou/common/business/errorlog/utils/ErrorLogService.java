/*
 * Declares the Retrofit endpoints for error logging: a form-encoded POST that reports one log
 * entry and a GET that fetches the switch controlling whether reporting is enabled.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.utils;

import com.renmelio.common.fastread.doudou.common.business.errorlog.bean.ErrorLogBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.Map;

public interface ErrorLogService {

    /**
     * 错误日志上传
     */
    @FormUrlEncoded
    @POST(value = "yd/exceptionlog/report")
    Observable<BaseResult<ErrorLogBean>> errorLogRequest(
            @FieldMap Map<String, String> maps);

    /**
     * 错误开启还是关闭
     */
    @GET(value = "yd/exceptionlog/logswitch")
    Observable<ResponseBody> errorLogSwitch();


}
