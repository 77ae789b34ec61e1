/*
 * Plain holder of a reply's content and its createtime, both strings.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 反馈的回复
 */
public class FeedbackReply {
    public String content;
    public String createtime;
}
