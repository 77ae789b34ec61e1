/*
 * Plain data holder laid out like EverydayBean, but its groups use the suffixes 350, 700 and 1100,
 * each holding two ints and two longs.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class WeeklyBean {
    public String user_id;
    public String ymd;
    public int sign_in_info;
    public int read_350;
    public int beans_350;
    public long read_time_350;
    public long receive_time_350;
    public int read_700;
    public int beans_700;
    public long read_time_700;
    public long receive_time_700;
    public int read_1100;
    public int beans_1100;
    public long read_time_1100;
    public long receive_time_1100;

}
