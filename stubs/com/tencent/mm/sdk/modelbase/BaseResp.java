// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the answer handed to
// IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** 1 sign-in (SendAuth.Resp), 5 pay (PayResp) */
    public abstract int getType();
}
