/*
 * ARouter provider interface for the monetization (变现) feature: setting up its config and
 * activating and saving statistics.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * description: 变现服务
 */
public interface IMakeMoneyService extends IProvider {
    void initMakeMoneyConfig();

    void activateStatisticsService();

    void saveStatisticsInfo();
}
