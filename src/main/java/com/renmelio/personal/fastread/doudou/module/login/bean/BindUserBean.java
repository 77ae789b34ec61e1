package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * 第三方绑定后返回的用户
 */
public class BindUserBean {
    public String user_id;
    public String token;
}
