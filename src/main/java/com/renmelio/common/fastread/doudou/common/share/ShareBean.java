package com.renmelio.common.fastread.doudou.common.share;

/**
 * 分享内容：服务端给出标题、文字、链接、图片（邀请时还有 base64 的二维码），
 * platform 与 bussiness_type 由调用方在分享前填写
 */
public class ShareBean {
    public String title;
    public String content;
    public String url;
    public String img_url;
    public String qrcode;

    /**
     * ShareSDK 平台名，如 Wechat.NAME、WechatMoments.NAME、QQ.NAME
     */
    public String platform;
    /**
     * 分享成功后随 ShareEvent 发出
     */
    public String bussiness_type;
}
