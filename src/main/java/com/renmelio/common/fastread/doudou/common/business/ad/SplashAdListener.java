package com.renmelio.common.fastread.doudou.common.business.ad;

import java.util.Timer;

/**
 * 开屏广告回调
 */
public interface SplashAdListener extends BaseAdListener {
    /**
     * 倒计时
     */
    void onADTick(long millisUntilFinished);

    /**
     * 交出倒计时的 Timer，页面关闭时取消
     */
    void onFastADClosed(Timer timer);

    /**
     * 是否显示跳过按钮
     */
    void isShowSkipView(boolean show);

    /**
     * 是否显示开屏底图
     */
    void onSplashHolder(boolean isShow);

    /**
     * 是否可以跳转
     */
    void onJump(boolean jump);
}
