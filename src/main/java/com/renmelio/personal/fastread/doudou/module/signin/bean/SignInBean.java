/*
 * One sign-in day as sent by the server: day number, coins as text and as a number, date, user id,
 * title, signed-in flags and streak length.
 */
package com.renmelio.personal.fastread.doudou.module.signin.bean;

public class SignInBean {

    /**
     *  序号
     */
    public int day;

    /**
     *  用户所获得金币数量
     */
    public String coin;

    /**
     *  签到的日期
     */
    public String date;

    /**
     * 用户id
     */
    public String user_id;

    /**
     * 用户所获得金币数量
     */
    public int sign_in_coin;

    /**
     * 标题
     */
    public String title;

    /**
     * 是否已签到
     */
    public int is_sign_in;

    /**
     * 今天签到
     */
    public int today_sign_in;

    /**
     * 连续签到的日子
     */
    public int continue_day;


}
