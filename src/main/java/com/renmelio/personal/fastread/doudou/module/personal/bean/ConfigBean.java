/*
 * Holds the single int flag is_test_channel.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 测试通道配置
 */
public class ConfigBean {
    public int is_test_channel;
}
