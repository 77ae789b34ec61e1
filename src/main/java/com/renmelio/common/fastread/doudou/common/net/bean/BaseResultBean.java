/*
 * Generic envelope for an API response: a status, a payload of type T and paging counters.
 * toString prints every field except unlock.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

public class BaseResultBean<T> {
    public int cur_page;
    public T data;
    public int num;
    public StatusBean status;
    public String total_num;
    public int total_page;
    public int unlock;

    @Override
    public String toString() {
        return "BaseResultBean{" +
                "status=" + status +
                ", data=" + data +
                ", num=" + num +
                ", cur_page=" + cur_page +
                ", total_num='" + total_num + '\'' +
                ", total_page=" + total_page +
                '}';
    }
}
