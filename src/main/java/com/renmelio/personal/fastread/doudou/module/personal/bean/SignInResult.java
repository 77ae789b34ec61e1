/*
 * Plain holder in which beans and all_beans are strings, while the day count num is an int.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 签到结果；num 为连续签到天数
 */
public class SignInResult {
    public int num;
    public String beans;
    public String all_beans;
}
