/*
 * Carries one user feedback entry, with every field kept as a string, including the contact and
 * device details. The reply attached to the entry is held as a FeedbackReply.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

public class FeedbackBean {
    public String id;//int(11)主键id
    public String user_id;//varchar(50)用户id
    public String public_name;//varchar(10)昵称
    public String app_version;//varchar(10)app版本号
    public String contact;//varchar(30)联系方式
    public String content;//text反馈内容
    public String source;
    public String phone_type;//varchar(20)用户手机设备信息
    public String is_through;//char(1)
    public String createtime;//int(10)创建时间
    public FeedbackReply suggest_reply;
}
