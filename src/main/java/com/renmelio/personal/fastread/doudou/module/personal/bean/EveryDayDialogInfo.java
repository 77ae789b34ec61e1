/*
 * Read-only pair of an image URL and a jump URL, each exposed through a getter.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 每日启动弹窗：图片与点击跳转地址
 */
public class EveryDayDialogInfo {
    private String img_url;
    private String jump_url;

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }
}
