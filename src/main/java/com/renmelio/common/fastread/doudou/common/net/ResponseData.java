/*
 * Body holder for retrofit2.Call replies; SuperCallBack reads its result field and passes the data
 * inside it on.
 */
package com.renmelio.common.fastread.doudou.common.net;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResultBean;

/**
 * retrofit2.Call 形式接口的返回结构，与 BaseResult 相同
 */
public class ResponseData<T> {
    public BaseResultBean<T> result;
}
