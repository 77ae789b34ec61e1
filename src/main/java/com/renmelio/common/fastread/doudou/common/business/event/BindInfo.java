/*
 * Bound account record mapped by fastjson, whose type holds TYPE_WECHAT or TYPE_ALIPAY as strings.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

import com.alibaba.fastjson.annotation.JSONField;

public class BindInfo {

    public static final String TYPE_WECHAT = "1";
    public static final String TYPE_ALIPAY = "2";
    public String authorization_id;
    public String bind_id;
    public String nickname;
    public String type;
    public String type_user_id;
    public String add_time;
    public String user_id;
    /**
     * Skipped by JSON in both directions, so it is only set locally through the constructor.
     */
    @JSONField(serialize = false,deserialize = false)
    public boolean result = false;

    public BindInfo() {

    }

    public BindInfo(boolean result) {
        this.result = result;
    }
}
