/*
 * Plain holder of pay options. Every field is a string, so amounts and days must be parsed before
 * any arithmetic.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 支付配置；total_fee 为分，pay_fee 为元，pay_day 为 "-1" 时永久免广告
 */
public class PayConfig {
    public String total_fee;
    public String pay_day;
    public String pay_fee;
    public String pay_rate;
    public String give_fee;
    public String coin;
}
