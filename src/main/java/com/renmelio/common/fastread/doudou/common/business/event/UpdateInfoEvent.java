package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 用户信息有变化，需要刷新
 */
public class UpdateInfoEvent {
}
