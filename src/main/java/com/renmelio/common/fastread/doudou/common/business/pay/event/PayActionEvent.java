/*
 * Payment result; payment holds PAYMENT_WX or PAYMENT_ALI, and errCode with errDesc carry the
 * error details.
 */
package com.renmelio.common.fastread.doudou.common.business.pay.event;

/**
 * 支付结果
 */
public class PayActionEvent {
    public static final int PAYMENT_WX = 1;
    public static final int PAYMENT_ALI = 2;

    public int payment;//1-微信 2-支付宝
    public boolean isSuccess;
    public int errCode;
    public String errDesc;
}
