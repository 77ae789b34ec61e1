package com.renmelio.common.fastread.doudou.common.business.ad;

import android.view.View;

/**
 * 广告回调
 */
public interface BaseAdListener {
    /**
     * 广告加载成功
     */
    void onAdLoadSucceeded(View view);

    /**
     * 广告加载失败
     */
    void onAdLoadFailed();

    /**
     * 广告关闭
     */
    void onADClosed();

    /**
     * 广告点击
     */
    void onAdClicked();

    /**
     * 返回广告对象（激励视频等由调用方展示）
     */
    void onBackAd(Object ad);

    /**
     * 开屏倒计时秒数变化
     */
    default void onJumpSecondsChange(int seconds) {
    }

    /**
     * 开屏倒计时结束
     */
    default void onAdAutoDismiss() {
    }

    /**
     * 视频广告关闭
     */
    default void onAdClose() {
    }

    /**
     * 激励视频奖励数量
     */
    default void onRewardTotalCount(int count) {
    }
}
