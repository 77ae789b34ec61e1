/*
 * Message item for a multi-type list; getItemType turns the style_type text into the list's view
 * type.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.text.TextUtils;

import com.dl7.recycler.entity.MultiItemEntity;

import java.util.List;

/**
 * 消息（推送 / 消息中心）
 */
public class MessageBean extends MultiItemEntity {
    public String message_id;
    public long createtime;//秒
    public int is_read;
    public String link_type;
    public String url;
    public String img_url;
    public String title;
    public String style_type;
    public List<SubMessageBean> messages;
    public NotifyBean notify;

    /**
     * 列表样式：1、2、3
     */
    @Override
    public int getItemType() {
        // Empty or non-digit text, for example null or "a2", falls back to type 1.
        if (TextUtils.isEmpty(style_type) || !TextUtils.isDigitsOnly(style_type)) {
            return 1;
        }
        // Any digit string passes through unchanged, so "2" gives 2 and "7" gives 7; digits beyond
        // int range make parseInt throw NumberFormatException.
        return Integer.parseInt(style_type);
    }

    public static class SubMessageBean {
        public String link_type;
        public String url;
        public String title;
        public String img_url;
    }
}
