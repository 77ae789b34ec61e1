// Stand-in for InMobi 9.x (com.inmobi.ads): the plain placeholder views of the stand-in ads and the
// main-thread handler their callbacks run on. Not part of the SDK's API.
package com.inmobi.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AdPlaceholder {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {
    }

    /** A "广告" label on a solid colour. */
    static TextView view(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.parseColor("#37474F"));
        view.setBackgroundColor(Color.parseColor("#B0BEC5"));
        return view;
    }

    /**
     * Shows the placeholder full screen with a "关闭" button. onClick runs on a tap on the ad,
     * onClose once the screen is gone.
     */
    static Dialog showFullScreen(Activity activity, final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView ad = view(activity);
        ad.setOnClickListener(v -> onClick.run());
        root.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setGravity(Gravity.CENTER);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.parseColor("#455A64"));
        int padding = (int) (activity.getResources().getDisplayMetrics().density * 14);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}
