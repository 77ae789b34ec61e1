package com.renmelio.personal.fastread.doudou.module.personal.utils;

/**
 * 极简版配置；give_coin 为每日赠送金币数
 */
public class VersionConfig {
    public int is_free_version;
    public String give_coin;
}
