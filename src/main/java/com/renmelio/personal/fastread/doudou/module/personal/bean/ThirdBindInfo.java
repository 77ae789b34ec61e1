/*
 * Three int flags, one per account type, each 0 until it is set.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 第三方账号绑定状态，1 为已绑定
 */
public class ThirdBindInfo {
    public int is_weixin_bind;
    public int is_qq_bind;
    public int is_weibo_bind;
}
