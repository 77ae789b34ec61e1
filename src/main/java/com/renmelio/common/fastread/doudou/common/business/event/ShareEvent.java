/*
 * Share success; bussiness_type is null when the event is built with the no-argument constructor.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 分享成功
 */
public class ShareEvent {
    public String bussiness_type;

    public ShareEvent() {
    }

    public ShareEvent(String bussiness_type) {
        this.bussiness_type = bussiness_type;
    }
}
