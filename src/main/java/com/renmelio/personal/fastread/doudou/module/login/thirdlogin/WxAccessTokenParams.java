/*
 * Parameters for exchanging an authorization code for an access token. toJsonStr serializes all
 * four fields of this object through JsonUtils.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

/**
 * 微信授权码换取 access_token 的参数
 */
public class WxAccessTokenParams {
    public String appid;
    public String secret;
    public String code;
    public String grant_type;

    public String toJsonStr() {
        return JsonUtils.bean2Json(this);
    }
}
