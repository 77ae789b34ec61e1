/*
 * Plain holder in which amount is a string while beans is an int.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 金豆兑换结果；amount 为分，beans 为本次消耗的金豆
 */
public class ExchangeResult {
    public String amount;
    public int beans;
}
