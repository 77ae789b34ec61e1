/*
 * Shows a full-screen, non-cancelable dialog that holds a splash ad for the hot-start position and
 * closes itself when the ad flow ends. On show it asks AdUtils to fetch an ad into its container
 * and passes itself as the SplashAdListener. The fetch code then drives the dialog through
 * callbacks: ticks update the skip countdown, a load success sets a flag and reveals the logo, and
 * a load failure or close dismisses it. A Timer handed over through onFastADClosed is cancelled on
 * dismiss.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.dialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class AdHotSplashDialog extends Dialog implements View.OnClickListener, SplashAdListener {

    ViewGroup mAdContainer;
    TextView  mSkipView;
    Space mSkipLayout;
    View mLogoView;
    private Timer mTimer;
    /**
     * Set only by onAdLoadSucceeded; the delayed tap check in onClick reads it to decide whether
     * to close.
     */
    private boolean isAdLoadFinish;

    private static final String SKIP_TEXT = "点击跳过 %d";


    public AdHotSplashDialog(@NonNull Context context) {
        super(context, R.style.full_dialog_style);
        init(context);
    }

    public AdHotSplashDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected AdHotSplashDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        setContentView(R.layout.layout_splash_embed_page);
        mAdContainer = findViewById(R.id.ad_container_layout);
        mSkipView = findViewById(R.id.skipView);
        mSkipLayout = findViewById(R.id.skipLayout);
        mLogoView = findViewById(R.id.app_logo);

        findViewById(R.id.rel_ad).setOnClickListener(this);
        DisplayUtils.visible(mAdContainer);
        DisplayUtils.invisible(mSkipView);
        // Fetching starts on each show rather than at construction; the two zeros are passed to
        // AdUtils unchanged.
        setOnShowListener(dialogInterface -> AdUtils.fetchAdUtil((Activity) context, mAdContainer, mSkipView, ADConfigBean.POSITION_SPACE_TIME_SPLASH, 0, 0, this));
        // MATCH_PARENT in both directions stretches the window over the whole screen instead of
        // the theme's default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.dismiss();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onADTick(long millisUntilFinished) {
        mSkipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onFastADClosed(Timer timer) {
        this.mTimer = timer;
    }

    @Override
    public void isShowSkipView(boolean isShowSkipView) {
        if (isShowSkipView) {
            mSkipView.setBackgroundResource(R.drawable.ad_background_circle);
            DisplayUtils.visible(mSkipView, mSkipLayout);
            mSkipLayout.setOnClickListener(v -> {
                if (mAdContainer.getVisibility() == View.VISIBLE) {
                    dismiss();
                }
            });
        } else {
            DisplayUtils.invisible(mSkipView, mSkipLayout);
        }
    }

    @Override
    public void onAdLoadSucceeded(View adView) {
        // Once this is set, the tap check in onClick leaves the dialog open.
        isAdLoadFinish = true;
        DisplayUtils.visible(mLogoView);
    }

    @Override
    public void onAdLoadFailed() {
        dismiss();
    }

    @Override
    public void onADClosed() {
        dismiss();
    }

    @Override
    public void onSplashHolder(boolean is_need_show) {

    }

    @Override
    public void onJump(boolean isSuccess) {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onBackAd(Object view) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rel_ad) {
            // Close the dialog if no ad has loaded within a second
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                // Runs on the main thread and reads the flag at that moment, not at tap time; each
                // tap schedules its own check.
                if (!isAdLoadFinish) {
                    dismiss();
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    }
}
