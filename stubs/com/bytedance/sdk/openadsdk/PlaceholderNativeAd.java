// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): the feed/native ad the stand-in loader
// answers with: a video-mode ad whose media view is the placeholder; it has no text or images of its own.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Every placeholder ad reports video mode, a landing-page interaction and no title, description,
 * source, icon or images, whereas an ad the SDK loads carries the text and images of its creative.
 */
final class PlaceholderNativeAd implements TTFeedAd {
    private final View adView;

    PlaceholderNativeAd(Context context) {
        adView = AdPlaceholder.view(context);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public TTImage getIcon() {
        return null;
    }

    @Override
    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    @Override
    public int getImageMode() {
        return TTAdConstant.IMAGE_MODE_VIDEO;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void registerViewForInteraction(final ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        // A view in both lists reports the creative click.
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        if (container.getWindowToken() != null) {
            AdPlaceholder.MAIN.post(() -> listener.onAdShow(this));
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    AdPlaceholder.MAIN.post(() -> listener.onAdShow(PlaceholderNativeAd.this));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
