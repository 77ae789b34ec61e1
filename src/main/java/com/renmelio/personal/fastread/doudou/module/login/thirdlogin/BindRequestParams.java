/*
 * Request body for binding a third-party account: the openid and access token obtained from it,
 * plus the account type.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;

/**
 * 第三方账号绑定参数；type 为 "QQ"、"WEIBO" 等
 */
public class BindRequestParams extends BaseRequestParams {
    public String openid;
    public String access_token;
    public String type;
}
