// Stand-in for Toutiao/Pangle ads (com.bytedance.sdk.openadsdk): the splash ad the stand-in loader answers
// with: the placeholder with a "跳过" button; its time is up after SHOW_TIME_MS on screen.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only the placeholder label and a skip button, and reports onAdTimeOver a fixed five
 * seconds after each attach to a window, where an SDK splash ad shows its downloaded creative;
 * clicks after skip or time-over are ignored.
 */
final class PlaceholderSplashAd implements TTSplashAd {
    private static final long SHOW_TIME_MS = 5000;

    private final FrameLayout splashView;
    private AdInteractionListener listener;
    private boolean finished;
    private final Runnable timeOver = () -> finish(false);

    PlaceholderSplashAd(Context context) {
        splashView = new FrameLayout(context);
        View ad = AdPlaceholder.view(context);
        ad.setOnClickListener(v -> {
            if (listener != null && !finished) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        splashView.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.parseColor("#80000000"));
        int padding = (int) (context.getResources().getDisplayMetrics().density * 8);
        skip.setPadding(padding * 2, padding, padding * 2, padding);
        skip.setOnClickListener(v -> finish(true));
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);
        splashView.addView(skip, skipParams);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (finished) {
                    return;
                }
                if (listener != null) {
                    listener.onAdShow(splashView, getInteractionType());
                }
                AdPlaceholder.MAIN.postDelayed(timeOver, SHOW_TIME_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AdPlaceholder.MAIN.removeCallbacks(timeOver);
            }
        });
    }

    @Override
    public View getSplashView() {
        return splashView;
    }

    @Override
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void finish(boolean skipped) {
        if (finished) {
            return;
        }
        finished = true;
        AdPlaceholder.MAIN.removeCallbacks(timeOver);
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
    }
}
