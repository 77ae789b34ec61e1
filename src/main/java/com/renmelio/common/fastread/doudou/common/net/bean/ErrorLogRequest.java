/*
 * Payload for reporting a failed or slow HTTP call. Because it extends BaseRequestParams, it
 * carries the common parameters and is signed by toJsonStr along with its own fields. Device
 * model, OS version, app name and create_time are captured at construction, with create_time using
 * an unpadded month and day. The request details are filled in by the caller.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import android.os.Build;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogRequest extends BaseRequestParams{

    public String error_level;

    public String project_name = Xutils.getContext().getString(R.string.app_name);

    // 手机操作系统版本(String)
    public String operating_system = "Android " + Build.VERSION.RELEASE;

    // 手机型号
    public String phone_type = Build.MODEL;

    // 请求类型
    public int receive_way;         //请求方式1-GET;2-POST

    // 请求参数
    public String parameter;

    // 日志记录时间
    public String create_time = new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis()));

    /**
     * HTTP status code of the reported response.
     */
    public int api_status;

    public String api_result;

    public String api_url;

    /**
     * Values for receive_way; the logging interceptor writes the same numbers, 1 and 2, as
     * literals.
     */
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
}
