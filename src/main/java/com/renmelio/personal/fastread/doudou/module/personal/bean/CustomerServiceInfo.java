/*
 * Read-only holder for the qq field, exposed through getQq.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 客服 QQ
 */
public class CustomerServiceInfo {
    private String qq;

    public String getQq() {
        return qq;
    }
}
