/*
 * Opens the reader by looking up the BookBussinessService provider through ARouter and handing the
 * parameters to it. If no provider is found, the call does nothing.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;

public class ReaderJumpConfig {
    private static long sClickTime;

    public static void startReaderActivity(Context context, ReaderInputParams inputParams) {
        // ARouter's navigation can return null when no implementation is registered, which is why
        // the check below is needed.
        BookBussinessService bookBussinessService = ARouter.getInstance().navigation(BookBussinessService.class);
        if (bookBussinessService != null) {
            bookBussinessService.startReaderActivity(context, inputParams);
        }
    }
}
