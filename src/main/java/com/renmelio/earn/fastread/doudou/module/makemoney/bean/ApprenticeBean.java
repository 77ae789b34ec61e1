/*
 * Plain holder of string fields, one object per apprentice row drawn by ApprenticeFragment.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class ApprenticeBean {
    public String device_id;
    public String nick_name;
    public String user_name;
    public String user_id;
    public String reg_time;
    public String reg_time_u;
    public String total_rmb;
}
