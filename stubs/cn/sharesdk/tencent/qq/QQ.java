// Stand-in for ShareSDK (cn.sharesdk.tencent.qq): the QQ platform, named by NAME.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
