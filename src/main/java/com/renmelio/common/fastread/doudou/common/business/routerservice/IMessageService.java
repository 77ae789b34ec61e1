/*
 * Router-provided service for receiving push messages; register and unregister take the same
 * IDisposeMessage, so callers pair the two.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;

/**
 * 消息服务
 */
public interface IMessageService extends IProvider {
    void register(IDisposeMessage listener);

    void unregister(IDisposeMessage listener);
}
