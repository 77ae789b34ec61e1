// Stand-in for ShareSDK (cn.sharesdk.wechat.moments): the WeChat moments platform, named by NAME.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
