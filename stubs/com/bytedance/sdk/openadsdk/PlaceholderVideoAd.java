// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): the full-screen / rewarded video ad the
// stand-in loader answers with. Shown once, as the full-screen placeholder; the "video" has no length, so it
// is complete as soon as it shows, and it closes when the user closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

final class PlaceholderVideoAd implements TTFullScreenVideoAd, TTRewardVideoAd {
    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener fullScreenListener;
    private RewardAdInteractionListener rewardListener;
    private boolean shown;

    PlaceholderVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        show(activity);
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        show(activity);
    }

    private void show(Activity activity) {
        if (shown || activity == null || activity.isFinishing()) {
            return;
        }
        shown = true;
        AdPlaceholder.showFullScreen(activity, this::onBarClick, this::onClose);
        // onVideoComplete and, for a reward, onRewardVerify(true, ...) follow onAdShow at once; a
        // real ad sends them only after its video plays through, and this placeholder never sends
        // onSkippedVideo or onVideoError.
        AdPlaceholder.MAIN.post(() -> {
            if (fullScreenListener != null) {
                fullScreenListener.onAdShow();
                fullScreenListener.onVideoComplete();
            }
            if (rewardListener != null) {
                rewardListener.onAdShow();
                rewardListener.onVideoComplete();
                rewardListener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
            }
        });
    }

    private void onBarClick() {
        if (fullScreenListener != null) {
            fullScreenListener.onAdVideoBarClick();
        }
        if (rewardListener != null) {
            rewardListener.onAdVideoBarClick();
        }
    }

    private void onClose() {
        AdPlaceholder.MAIN.post(() -> {
            if (fullScreenListener != null) {
                fullScreenListener.onAdClose();
            }
            if (rewardListener != null) {
                rewardListener.onAdClose();
            }
        });
    }
}
