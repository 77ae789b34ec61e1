/*
 * RxJava map function that extracts result.data from a BaseResult.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.functions.Function;

/**
 * BaseResult<T> -> T
 */
public class BaseResultData<T> implements Function<BaseResult<T>, T> {
    @Override
    public T apply(BaseResult<T> baseResult) throws Exception {
        // A missing envelope, result or data throws, and the stream delivers that to onError. The
        // status code is not checked here.
        if (baseResult == null || baseResult.result == null || baseResult.result.data == null) {
            throw new NullPointerException("no data");
        }
        return baseResult.result.data;
    }
}
