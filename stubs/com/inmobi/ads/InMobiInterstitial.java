// Stand-in for InMobi 9.x (com.inmobi.ads): an interstitial (rewarded video) ad. load() answers on the main
// thread; show() puts the placeholder up full screen; closing it unlocks the reward and dismisses the ad.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Load succeeds with no network request whenever InMobiSdk.init ran and the placement id is
 * positive, whereas the real SDK fetches an ad from InMobi's servers; in this stub the unlocked
 * rewards map is always empty and getRewards gives 0.
 */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private final AdMetaInfo adMetaInfo = new AdMetaInfo(0);
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.MAIN.post(() -> {
            if (!InMobiSdk.isSDKInitialized()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("SDK未初始化"));
            } else if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("广告位id无效"));
            } else {
                ready = true;
                listener.onAdFetchSuccessful(this, adMetaInfo);
                listener.onAdLoadSucceeded(this, adMetaInfo);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public AdMetaInfo getAdMetaInfo() {
        return adMetaInfo;
    }

    /** Shown once; the ad needs the activity it was made with. */
    public void show() {
        if (!ready || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            AdPlaceholder.MAIN.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        AdPlaceholder.showFullScreen((Activity) context,
                () -> listener.onUserWillLeaveApplication(this),
                () -> AdPlaceholder.MAIN.post(() -> {
                    Map<Object, Object> rewards = new HashMap<>();
                    listener.onRewardsUnlocked(this, rewards);
                    listener.onAdDismissed(this);
                }));
        AdPlaceholder.MAIN.post(() -> listener.onAdDisplayed(this, adMetaInfo));
    }

    public abstract static class InterstitialAdListener2 {
        public void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info) {
        }

        public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
        }

        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        }

        public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
        }

        public void onAdDisplayFailed(InMobiInterstitial ad) {
        }

        public void onAdDismissed(InMobiInterstitial ad) {
        }

        public void onUserWillLeaveApplication(InMobiInterstitial ad) {
        }

        public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
        }
    }
}
