/*
 * Plain data holder with no logic. Its fields come in groups sharing a suffix of 30, 90 or 150,
 * and each group holds two int values and two long values.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class EverydayBean {
    public String user_id;
    public String ymd;
    public int bind_phone;
    public int read_30;
    public int beans_30;
    public long read_time_30;
    public long receive_time_30;
    public int read_90;
    public int beans_90;
    public long read_time_90;
    public long receive_time_90;
    public int read_150;
    public int beans_150;
    public long read_time_150;
    public long receive_time_150;

}
