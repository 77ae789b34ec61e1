/*
 * Paging fields added on top of the shared request parameters; by default they ask for the first
 * ten items.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 分页请求参数
 */
public class PageRequestParams extends BaseRequestParams {
    public int page = 1;//页码，从1开始
    public int num = 10;//每页条数
}
