/*
 * Shows a full-screen prompt with a transparent root that can be left only through its two
 * buttons. Cancel opens the home page. Sure makes sure a home page exists and then opens the phone
 * login screen with an empty phone. Either button finishes this screen, and the back key is
 * ignored.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.personal.fastread.doudou.R;

@Route(path = "/login/sso_")
public class SSOLoginActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goneTitlebar(true);
        setContentView(R.layout.activity_sso_login_layout);
        DisplayUtils.setOnClickListener(this, this, R.id.cancel, R.id.sure);
        View root = findViewById(R.id.root);
        // Color 0 is fully transparent, so whatever lies beneath shows through the root view.
        root.setBackgroundColor(0);
    }

    @Override
    protected void initStatusbar() {
        // Status-bar setup errors are printed and swallowed, so the screen still opens.
        try {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.keyboardEnable(true);
            mImmersionBar.init();
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true).init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            ARouterUtils.toActivity("/home/page");
        } else if (id == R.id.sure) {
            // Home is opened only when no page tagged "home_page" exists, and it is opened before
            // login so that it sits beneath the login screen.
            if (!ActivityMgr.getInstance().existPageByTag("home_page")) {
                ARouterUtils.toActivity("/home/page");
            }
            // The empty phone extra fails LoginActivity's isEmpty check, so its phone field stays
            // blank.
            ARouterUtils.toActivity("/personal/login_in", "phone", "");
        }
        finish();
    }

    /**
     * Left empty so the back key does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected String getSpecifyTag() {
        return "sso_login_page";
    }


    @Override
    protected boolean isNeedRemoveWindowBackground() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onBeforeSetContentView() {
        // This class returns false, so the window background is kept; it is cleared only when
        // isNeedRemoveWindowBackground returns true.
        if (isNeedRemoveWindowBackground()) {
            getWindow().setBackgroundDrawable(null);
        }
    }
}
