/*
 * Collects the device, user, network and location values for a BXM ad request and fills them when
 * the object is constructed.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.LocationUtils;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

public class BXMAdRequestParams {
    public String adPositionId;               //广告id
    public int age = 0;//int              否 用户年龄
    public String city;//String           否 GPS逆向查询到的城市名称
    /**
     * Field initializers run before the constructor body. The device id is sent only as its MD5
     * hash, and sex is 1 only when the stored login sex is exactly "1", otherwise 0.
     */
    public String imei= MD5Util.md5(UserUtils.getDeviceId());//String           是 设备号
    public String income;//String           否 用户收入
    public int education = 0;//Int              否 学历编码
    public String position;//String           否 用户经纬度
    public int netEnv;// Int              否 1移动网络,2wifi网络
    public int sex  = TextUtils.equals(MMKVUserManager.getInstance().getLoginSex(),"1")? 1:0;;//Int              否 性别 1男 0女

    public BXMAdRequestParams() {
        // Network state 1 becomes netEnv 2 and state 4 becomes 1; every other state gives 0, which
        // the field's codes do not cover. adPositionId is left null for the caller to set.
        if (NetUtils.getNetworkState(Xutils.getContext()) == 1) {
            netEnv = 2;
        } else if (NetUtils.getNetworkState(Xutils.getContext()) == 4) {
            netEnv = 1;
        } else {
            netEnv = 0;
        }
        position = LocationUtils.getLatLong(Xutils.getContext());
        city = LocationUtils.getCity(Xutils.getContext());
    }

}
