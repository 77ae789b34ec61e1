/*
 * Hosts the operation campaign web page, reached by the route /make_money/operation and shown
 * through OperationH5Fragment. parseIntent merges deep-link query parameters into the intent
 * extras and derives mUrl, mType and mBusinessType from them; handleBusiness then reports a page
 * view for mType and dismisses any open share dialog. onNewIntent repeats that parse and reloads
 * the web view with the new URL. While the activity lives it is registered on EventBus, and a
 * spring_activity share event shows a success dialog after a delay.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.BaseH5Fragment;
import com.renmelio.common.fastread.doudou.base.baseui.CommonH5Activity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.event.ShareEvent;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.dialog.OperationShareSuccessDialog;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.OperationH5Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/make_money/operation")
public class OperationActivity extends CommonH5Activity{

    /**
     * Values compared with the business_type extra; only HELP_FRIEND changes the URL here.
     */
    public static final String HELP_FRIEND = "0";
    public static final String OBTAIN_GOLD_PIG = "1";

    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_BUSSINESS_TYPE = "business_type";
    private String mUserId;
    private String mType;
    private String mBusinessType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        goneTitlebar();
        // This registration pairs with the unregister in onDestroy; handleShareEvent receives
        // events only between the two.
        EventBus.getDefault().register(this);
        handleBusiness();
    }

    private void handleBusiness() {
        AdPresenter.pvuvStatics(mType, "");
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

    @Override
    protected void initStatusbar() {
        try {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.color_status_color)
                    .init();
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            // The cast expects the title bar's layout params to be LinearLayout params; a top
            // margin equal to the status bar height keeps the title below the tinted bar.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            mTitle.setLayoutParams(layoutParams);
        } catch (Exception e) {
            // Any failure, a failed cast included, falls back to the base status bar setup with
            // keyboard handling turned off.
            super.initStatusbar();
            mImmersionBar.keyboardEnable(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so parseIntent reads the new intent's data rather than the one
        // the activity was created with.
        setIntent(intent);
        parseIntent();
        handleBusiness();
        // The reload is skipped while the fragment is not added, so only an attached web view gets
        // the new URL.
        if(mFragment != null && mFragment.isAdded()) {
            mFragment.getWebview().loadUrl(mUrl);
        }
    }


    @Override
    public void parseIntent() {
        super.parseIntent();
        // Every non-empty query parameter name of the launching URI is copied into the extras,
        // replacing any extra of the same name, so a query of business_type=0&user_id=42 sets the
        // same fields as explicit extras.
        if(getIntent().getData() != null) {
            Uri data = getIntent().getData();
            Set<String> queryParameterNames = data.getQueryParameterNames();
            if(queryParameterNames != null && queryParameterNames.size() > 0){
                for (String key : queryParameterNames){
                    if (!TextUtils.isEmpty(key)) {
                        String parameter = data.getQueryParameter(key);
                        getIntent().putExtra(key, parameter);
                    }
                }
            }
        }
        mUrl = getIntent().getStringExtra("url");
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        mType = getIntent().getStringExtra(EXTRA_TYPE);
        // mType falls back to an empty string so the page-view report never receives null.
        if (TextUtils.isEmpty(mType)) {
            mType = "";
        }

        mBusinessType = getIntent().getStringExtra(EXTRA_BUSSINESS_TYPE);
        // With business_type 0 and a user id of 42, Utils.linkUrl adds a user_id entry of 42 to
        // mUrl; a missing user id leaves the URL unchanged.
        if (TextUtils.equals(mBusinessType, HELP_FRIEND) && !TextUtils.isEmpty(mUserId)) {
            Map<String, String> map = new HashMap<>();
            map.put(EXTRA_USER_ID, mUserId);
            mUrl = Utils.linkUrl(mUrl, map);
        }
    }

    @Override
    protected boolean isNeedRemoveWindowBackground() {
        return false;
    }

    @Override
    protected BaseH5Fragment provideH5Fragment() {
        return new OperationH5Fragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    OperationShareSuccessDialog mDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareEvent(ShareEvent shareEvent) {
        // Only shares tagged spring_activity react: the share count is reported at once and the
        // dialog is shown 3200 ms later on the main thread, kept in mDialog so handleBusiness can
        // dismiss it.
        if (TextUtils.equals("spring_activity", shareEvent.bussiness_type)) {
            AndroidSchedulers.mainThread().scheduleDirect(()-> {
                mDialog = OperationShareSuccessDialog.showDialog(getActivity());
            }, 3200, TimeUnit.MILLISECONDS);
            AdPresenter.pvuvStatics("xc_user_fenxiang_count", "");
        }
    }
}
