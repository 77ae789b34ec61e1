package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 删除了下载的书籍
 */
public class DeleteDownLoadEvent {
}
