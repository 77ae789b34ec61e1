/*
 * Plain holder of three public string fields, with no logic.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class AutoReceiveBean {

    public String task_name;
    public String receive_type;

    public String beans;

}
