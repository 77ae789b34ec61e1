/*
 * Public-field record for one charge entry, read by ChargeAdapter. The int constants are the
 * business_type and pay_type codes that the adapter compares against.
 */
package com.renmelio.personal.fastread.doudou.module.login.bean;

public class ChargeBean {
    public static final int TYPE_AD = 2;
    public static final int TYPE_GIVE = 3;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DAY_PAYMENT = 1;

    public static final int TYPE_SOURCE_WECHAT = 5;
    public static final int TYPE_SOURCE_ALIPAY = 6;

    public String flag;
    public String user_id;
    public String user_name;
    public int business_type;//0,普通金币 1包天  2广告
    /**
     * Kept as a String, so ChargeAdapter parses it before comparing it with TYPE_SOURCE_WECHAT and
     * TYPE_SOURCE_ALIPAY.
     */
    public String pay_type;
    public String coin;
    public String create_time;
    public String order_no;
    public String finish_time;
    public String pay_type_info;
    public String total_fee;

}
