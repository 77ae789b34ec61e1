/*
 * Registers under an ARouter path so other modules can start the chapter download service or empty
 * its queue without a direct dependency; init must store a context before activateService uses it.
 */
package com.renmelio.download.fastread.doudou.module.download.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;

@Route(path = "/download/service")
public class ActivateServiceImpl implements ActivateService {

    private Context mContext;

    @Override
    public void activateService() {
        // Uses the context saved by init; mContext is null until init has run.
        DownloadBookService.actionStart(mContext);
    }

    @Override
    public void clearQueue() {
        DownloadBookService.clearAll();
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }
}
