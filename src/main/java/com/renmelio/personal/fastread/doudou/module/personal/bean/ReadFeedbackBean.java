/*
 * Holds a single string flag; compare it with the string 0, not with an int.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 反馈回复是否已读，"0" 为未读
 */
public class ReadFeedbackBean {
    public String is_read;
}
