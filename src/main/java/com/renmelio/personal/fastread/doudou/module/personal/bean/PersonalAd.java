/*
 * Holds an ad state as one of the four STATUS constants, plus a start time and an end time kept as
 * long values.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class PersonalAd {
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_WORKING_FOREVER = 3;
    public int      ad_status;
    public long     ad_start_time;
    public long     ad_end_time;
}
