// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): an ad of an information feed.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
