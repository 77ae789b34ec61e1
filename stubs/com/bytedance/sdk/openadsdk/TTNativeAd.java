// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): a loaded native ad and its click/show callbacks.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    String getTitle();

    String getDescription();

    String getSource();

    TTImage getIcon();

    List<TTImage> getImageList();

    int getImageMode();

    int getInteractionType();

    /** The ad's media view (the video view of a video ad). */
    View getAdView();

    /**
     * Clicks on clickViews report onAdClicked, clicks on creativeViews onAdCreativeClick; onAdShow
     * follows once the container is on screen.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
