package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

import com.renmelio.common.fastread.doudou.common.share.ShareBean;

/**
 * 邀请码信息：share.qrcode 是二维码图片的 base64
 */
public class InvitationBean {
    public String invitation_code;
    public ShareBean share;
}
