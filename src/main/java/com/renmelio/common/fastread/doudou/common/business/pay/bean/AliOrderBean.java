/*
 * Alipay order, holding only the signed order string.
 */
package com.renmelio.common.fastread.doudou.common.business.pay.bean;

/**
 * 支付宝订单
 */
public class AliOrderBean {
    public String ali_pay;//签名后的订单信息
}
