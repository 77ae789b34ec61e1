package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 提现申请结果
 */
public class WithdrawResult {
}
