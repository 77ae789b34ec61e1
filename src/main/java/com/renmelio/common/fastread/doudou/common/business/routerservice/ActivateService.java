package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Starts the chapter download service and clears its queue (on log-out or a user switch).
 */
public interface ActivateService extends IProvider {
    void activateService();

    void clearQueue();
}
