// Stand-in for InMobi 9.x (com.inmobi.ads): a native ad. load() answers on the main thread; the loaded ad
// is a plain placeholder view ("广告") with no title, description or icon of its own.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

public class InMobiNative {
    private final long placementId;
    private NativeAdListener listener;
    private boolean downloaderEnabled;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setDownloaderEnabled(boolean enabled) {
        downloaderEnabled = enabled;
    }

    public void load() {
        AdPlaceholder.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (!InMobiSdk.isSDKInitialized()) {
                listener.onAdFetchFailed(this, new InMobiAdRequestStatus("SDK未初始化"));
            } else if (placementId <= 0) {
                listener.onAdFetchFailed(this, new InMobiAdRequestStatus("广告位id无效"));
            } else {
                ready = true;
                listener.onAdLoadSucceeded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The ad's view at the given width in a 16:9 box. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int viewWidthInPixels) {
        if (!ready) {
            return null;
        }
        View view = AdPlaceholder.view(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(viewWidthInPixels, viewWidthInPixels * 9 / 16));
        return view;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public JSONObject getCustomAdContent() {
        return new JSONObject();
    }

    /** There is no landing page to open; the click is reported as the user leaving the app for it. */
    public void reportAdClickAndOpenLandingPage() {
        if (!ready) {
            return;
        }
        AdPlaceholder.MAIN.post(() -> {
            if (listener != null) {
                listener.onAdUserDidLeaveApplication(this);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public abstract static class NativeAdListener {
        public void onAdLoadSucceeded(InMobiNative ad) {
        }

        public void onAdFetchFailed(InMobiNative ad, InMobiAdRequestStatus status) {
        }

        public void onAdUserDidLeaveApplication(InMobiNative ad) {
        }
    }
}
