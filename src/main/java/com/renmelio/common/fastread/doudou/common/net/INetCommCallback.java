/*
 * Callback contract for network requests: onResponse receives the parsed result, and onError
 * receives a numeric code and a message.
 */
package com.renmelio.common.fastread.doudou.common.net;

/**
 * 网络请求的通用回调
 */
public interface INetCommCallback<T> {
    void onResponse(T response);

    void onError(int code, String msg);
}
