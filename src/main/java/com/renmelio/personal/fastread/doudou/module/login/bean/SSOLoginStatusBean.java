package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * 单点登录检测结果：服务端当前有效的 token
 */
public class SSOLoginStatusBean {
    public String token;
}
