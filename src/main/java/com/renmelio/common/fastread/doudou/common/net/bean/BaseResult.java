/*
 * Outer envelope of API replies, with status and data inside result; isNotNull checks only the
 * envelope.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 接口返回的外层结构：{"result":{"status":{...},"data":...}}
 */
public class BaseResult<T> {
    public BaseResultBean<T> result;

    /**
     * result 存在即为非空，data 与 status 可以为空
     */
    public static boolean isNotNull(BaseResult<?> baseResult) {
        // A result whose status and data are both null still returns true.
        return baseResult != null && baseResult.result != null;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "result=" + result +
                '}';
    }
}
