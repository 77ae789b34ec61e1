package com.renmelio.common.fastread.doudou.common.business.interfaces;

import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;

/**
 * Receives a newly arrived push message.
 */
public interface IDisposeMessage {
    void diposeMessage(MessageBean messageBean);
}
