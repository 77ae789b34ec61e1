package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 阅读器关闭
 */
public class ReaderFinishEvent {
}
