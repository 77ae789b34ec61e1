/*
 * ARouter provider interface for device registration, config initialization and a red-point check.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ConfigService extends IProvider {
    void registerIdByDevice();

    void initConfig();

    void checkRedPoint();
}
