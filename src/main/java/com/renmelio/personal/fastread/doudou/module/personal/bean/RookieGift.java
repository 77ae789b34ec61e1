/*
 * Plain holder in which receive_time and next_time are longs, while rmb is a string.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 新手礼包；receive_time -1 已领取，0 可领取，大于 0 为还需等待的秒数
 */
public class RookieGift {
    public long receive_time;
    public String rmb;
    public int times;
    public long next_time;
}
