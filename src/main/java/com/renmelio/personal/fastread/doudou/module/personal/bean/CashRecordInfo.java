/*
 * Read-only cash record filled from JSON. Every field stays a string, so callers convert the
 * seconds and cents themselves.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 零钱记录；type 为 "5" 时是支出，add_time 为秒，rmb 为分
 */
public class CashRecordInfo {
    private String type;
    private String type_title;
    private String add_time;
    private String rmb;

    public String getType() {
        return type;
    }

    public String getType_title() {
        return type_title;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getRmb() {
        return rmb;
    }
}
