package com.renmelio.personal.fastread.doudou.module.personal.utils;

/**
 * 今日金币奖励是否已领取，1 为已领取
 */
public class RewardsStatus {
    public int is_aready_get_coin;

    @Override
    public String toString() {
        return "RewardsStatus{is_aready_get_coin=" + is_aready_get_coin + '}';
    }
}
