/*
 * Fields for starting a WeChat Pay request, all kept as strings.
 */
package com.renmelio.common.fastread.doudou.common.business.pay.bean;

/**
 * 微信订单
 */
public class WxOrderBean {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
