/*
 * Read-only withdrawal record. Every field is a string, so status checks must compare the string
 * forms. error_message is public, and the other fields have getters only.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 提现记录；status "0"/"1" 审核中，"2" 已到账，"-1" 被拒绝，rmb 为分
 */
public class EncashRecordInfo {
    private String status;
    private String type_title;
    private String examine_time;
    private String rmb;
    public String error_message;

    public String getStatus() {
        return status;
    }

    public String getType_title() {
        return type_title;
    }

    public String getExamine_time() {
        return examine_time;
    }

    public String getRmb() {
        return rmb;
    }
}
