/*
 * Exposes the make-money module to other modules as an ARouter service. Reading-statistics calls
 * go to the shared TimerManager singleton, and initMakeMoneyConfig fetches the operation-activity
 * settings and stores them locally.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.OperationActivityBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.utils.TimerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 赚钱模块暴露的服务
 */
@Route(path = "/make_money/service")
public class MakeMoneyServiceImpl implements IMakeMoneyService {

    public MakeMoneyServiceImpl() {
    }

    @Override
    public void activateStatisticsService() {
        // Repeat calls do nothing more, since TimerManager ignores start() while its timer is
        // already running.
        TimerManager.getInstance().start();
    }

    @Override
    public void saveStatisticsInfo() {
        // Called once per page read; adds one to the current user's stored page count.
        TimerManager.getInstance().saveReadedPageInfo();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initMakeMoneyConfig() {
        MakeMoneyPresenter presenter = new MakeMoneyPresenter(null);
        presenter.getOperationActivityEntity(new INetCommCallback<OperationActivityBean>() {
            @Override
            public void onResponse(OperationActivityBean response) {
                if (response != null) {
                    MMKVDefaultManager.getInstance().saveActivityState(response.is_begin, response.count_down, response.button_url,response.count_down_url,response.is_show);
                }
                // Posted whether or not a bean came back, so listeners refresh either way.
                EventBus.getDefault().post(new UpdateInfoEvent());
            }

            @Override
            public void onError(int code, String msg) {
                // Posted on failure too, so screens waiting on the config still get their update
                // signal.
                EventBus.getDefault().post(new UpdateInfoEvent());
            }
        });
    }
}
