package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Numeric columns such as user_id, sex (1 male, 2 female) and is_delete are kept as Strings. ad
 * and packageday stay null unless they are set.
 */
public class UserBean {
    public PersonalAd ad;
    public String user_id;//int(10)主键id
    public String nickname;//varchar(50)用户昵称
    public String sex;//int(1)性别1男2女
    public String headimgurl;//text头像地址
    public String token;//token
    public String client_id;//client_id
    public String source;
    public String open_id;//open_id
    public String unionid;//unionid
    public String user_name;//varchar(50)用户名
    public String city;//用户所在市
    public String country;//国家
    public String province;//用户所在省
    public String reg_ip;//用户IP地址
    public String reg_time;//用户注册时间
    public String reg_time_u;
    public String is_delete;//int(1)用户状态
    public String is_pay;//int(2)是否缴费
    public String is_new_user;
    public AppointDay packageday;
    public String last_req_time;//用户上次登录时间
    public String account_balance;//用户余额
    public String beans_balance;//金币
    public String flower_num;
    public String total_consume_coin;
    public String total_rmb;//累计获得现金
    public String device_id;//device_id
    public String device_token;//device token
}
