/*
 * Gathers a user's profile, linked main account info, balances, ad state and the two
 * payout-binding flags, which start at 0.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class UserData {
    public String user_id;
    public String headimgurl;
    public String nickname;
    public String sex;
    public String phone;
    public String reg_time;
    public UserInfo master_info; //主账号信息
    public AccountInfo account_info;
    public int weixin_extract_bind = 0;
    public int alipay_extract_bind = 0;
    public PersonalAd ad;
    public String bind_phone_rmb;
}
