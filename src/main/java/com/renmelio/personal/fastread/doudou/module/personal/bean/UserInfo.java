/*
 * Plain holder for a user's profile fields, all kept as strings.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class UserInfo {
    public String user_name;
    public String nickname;//微信用户昵称
    public String sex;
    public String headimgurl;//头像地址
    public String reg_time;
    public String phone;
}
