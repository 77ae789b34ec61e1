/*
 * Order request fields added to BaseRequestParams: coin, fee, pay type, business type and day
 * count as ints, and the book id as a string.
 */
package com.renmelio.common.fastread.doudou.common.business.pay.bean;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;

/**
 * 下单参数
 */
public class OrderRequestParams extends BaseRequestParams {
    public int coin;//书币
    public int total_fee;//金额
    public int pay_type;//5-微信 6-支付宝
    public int business_type;//业务类型
    public int day;//会员天数
    public String book_id;
}
