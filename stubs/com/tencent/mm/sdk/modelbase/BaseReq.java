// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** 1 sign-in (SendAuth), 5 pay (PayReq) */
    public abstract int getType();
}
