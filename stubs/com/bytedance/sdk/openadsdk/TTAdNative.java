// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): the ad loader. Every request is answered
// on the main thread with plain placeholder ads (a "广告" view), or with onError when the slot has no id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads nothing over the network: each request is posted to the main thread and answered on its
 * next turn, and an empty slot id is the only error, where the SDK can also fail on network or
 * fill errors.
 */
public class TTAdNative {
    private static final int ERROR_NO_CODE_ID = -1;
    private static final String ERROR_NO_CODE_ID_MSG = "广告位id为空";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new PlaceholderNativeAd(context));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new PlaceholderNativeAd(context));
            }
            listener.onNativeAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            listener.onFullScreenVideoAdLoad(new PlaceholderVideoAd(slot));
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            listener.onRewardVideoAdLoad(new PlaceholderVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    /** timeout (ms) is the longest the caller waits; the placeholder answers at once. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        // timeout is ignored and onTimeout never fires here; the SDK calls onTimeout when loading
        // takes longer than timeout.
        AdPlaceholder.MAIN.post(() -> {
            if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MSG);
                return;
            }
            listener.onSplashAdLoad(new PlaceholderSplashAd(context));
        });
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
