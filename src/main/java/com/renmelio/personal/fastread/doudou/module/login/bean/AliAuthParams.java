package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * 支付宝授权参数：签名串与目标 id
 */
public class AliAuthParams {
    public String sign;
    public String target_id;
}
