package com.renmelio.common.fastread.doudou.common.business.utils;

import android.content.Context;

import com.alibaba.android.arouter.d.a_2;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;

public class ReaderJumpConfig {
    private static long sClickTime;

    public static void startReaderActivity(Context context, ReaderInputParams inputParams) {
        BookBussinessService bookBussinessService = a_2.a().a(BookBussinessService.class);
        // When no BookBussinessService implementation is returned, the jump is skipped without any
        // error.
        if (bookBussinessService != null) {
            bookBussinessService.startReaderActivity(context, inputParams);
        }
    }
}
