/*
 * Status part of an API reply. BaseObserver treats code 0 as success and passes any other code,
 * with msg, to onError.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 接口状态，code 为 0 表示成功
 */
public class StatusBean {
    public static final int CODE_SUCCESS = 0;

    public int code;
    public String msg;

    @Override
    public String toString() {
        return "StatusBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
