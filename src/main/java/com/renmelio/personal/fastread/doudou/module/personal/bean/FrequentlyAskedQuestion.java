/*
 * Plain holder of a question, its reply and an image URL; clickTag starts out false.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 常见问题；clickTag 只在本地记录是否展开
 */
public class FrequentlyAskedQuestion {
    public String question;
    public String reply;
    public String img_url;
    public boolean clickTag;
}
