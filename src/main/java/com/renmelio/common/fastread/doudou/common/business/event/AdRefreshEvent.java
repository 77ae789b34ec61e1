package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 广告配置已刷新
 */
public class AdRefreshEvent {
}
