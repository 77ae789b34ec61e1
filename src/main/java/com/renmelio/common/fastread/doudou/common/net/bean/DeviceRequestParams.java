/*
 * Builds a smaller device-level parameter set whose signature is fixed at construction: app_token
 * is md5 of device_id, req_time and the app secret joined by '#', instead of the sorted-key scheme
 * of BaseRequestParams. The secret is never stored in a field, so toJsonStr serializes the bean
 * directly.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.Random;

public class DeviceRequestParams {
    public String device_id = UserUtils.getDeviceId();//设备唯一识别码
    public String req_time = System.currentTimeMillis() + "" + (new Random().nextInt(8999) + 1000);//请求时间戳
    public String app_key = Xutils.getContext().getResources().getString(R.string.app_key);//应用key
    /**
     * Field initializers run in declaration order, so device_id and req_time must stay above this
     * line; if they were moved below it, the signature would be computed over null values.
     */
    public String app_token = MD5Util.md5(device_id + '#' + req_time + '#' + Xutils.getContext().getResources().getString(R.string.app_secret));//签名 md5(device_id#req_time#app_secret)
    public String app_id = Xutils.getContext().getString(R.string.app_id);//应用id
    public String version = Xutils.getContext().getString(R.string.version);//APP版本号
    /**
     * user_id is never assigned here and stays null unless the caller sets it before toJsonStr.
     */
    public String user_id;
    public String channel_id = UserUtils.getChannelId();//渠道id

    public String version_name = Utils.getVersionName(Xutils.getContext());

    public DeviceRequestParams() {
    }

    public String toJsonStr() {
        return JsonUtils.bean2Json(this);
    }
}
