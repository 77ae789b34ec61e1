/*
 * Plain holder for a configuration with two int flags, an ad-free minute count, an ad type and two
 * URLs.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class MakeMoneyConfig {
    public int is_open;//是否开启广告电量阅读计划。
    public int is_guoqing;//1开启/0未开启
    public String ad_minute;//免广告的时间(分钟)
    public String ad_type;
    public String jump_url;//跳转链接
    public String operation_url;
}
