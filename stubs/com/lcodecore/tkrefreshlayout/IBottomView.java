// Stand-in for TwinklingRefreshLayout: the view shown under the content while pulling up
// (setBottomView). The layout tells it how far it is pulled and when loading ends.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
