package com.renmelio.novel.fastread.doudou.module.message.api;

import c.ad;

import e.b_2;
import e.c.d_2;
import e.c.e_2;
import e.c.o;

import java.util.Map;

public interface MessageApi {
    /**
     * Click report for a pushed message. ClickReporter sends message_id and position.
     */
    @e_2
    @o(a = "/yd/jpushmessage/click")
    b_2<ad> reportClick(@d_2 Map<String, String> params);
}
