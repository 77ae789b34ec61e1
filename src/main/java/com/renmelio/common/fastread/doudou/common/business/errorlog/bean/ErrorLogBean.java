/*
 * Result of an error log upload, holding only an id.
 */
package com.renmelio.common.fastread.doudou.common.business.errorlog.bean;

/**
 * 错误日志上报结果
 */
public class ErrorLogBean {
    public String id;
}
