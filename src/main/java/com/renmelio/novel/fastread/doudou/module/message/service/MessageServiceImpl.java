/*
 * Router-registered service that lets other modules add or remove IDisposeMessage listeners on the
 * shared MessageDispatcher instance.
 */
package com.renmelio.novel.fastread.doudou.module.message.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageDispatcher;

/**
 * Other modules find this implementation by this path through the router, not by referring to the
 * class.
 */
@Route(path = "/message/center_service")
public class MessageServiceImpl implements IMessageService {
    @Override
    public void register(IDisposeMessage l) {
        MessageDispatcher.getInstance().addListener(l);
    }

    @Override
    public void unregister(IDisposeMessage l) {
        MessageDispatcher.getInstance().removeListener(l);
    }

    @Override
    public void init(Context context) {

    }
}
