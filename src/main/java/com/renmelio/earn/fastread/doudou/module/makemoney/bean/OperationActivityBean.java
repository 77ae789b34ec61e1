/*
 * Plain data holder of public int and string fields, with no methods or logic of its own.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class OperationActivityBean {
    public int is_show;
    public String user_id;
    public String user_name;
    public String count_down;
    public String count_down_url;
    public int total_num;
    public int is_begin;
    public String button_url;
    public String sex;
}
