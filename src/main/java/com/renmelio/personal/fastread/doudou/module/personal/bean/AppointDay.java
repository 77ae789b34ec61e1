package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 包天信息
 */
public class AppointDay {
}
