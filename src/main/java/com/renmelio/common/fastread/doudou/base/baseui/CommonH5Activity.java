/*
 * Hosts a web page in a fragment and lets the page's own history take the back key. onCreate reads
 * the intent into fields through parseIntent, then showH5Fragment copies those fields into the
 * fragment's arguments, so the URL and options must be settled before the fragment is built. The
 * fragment reference kept in mFragment lets the system back key and the title bar's left button
 * step back through the WebView history before closing. Page-view analytics and the home-jump
 * check are hooked into the lifecycle and into finish.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * H5
 */
@Route(path = "/common/h5")
public class CommonH5Activity extends BaseActivity {
    /**
     * These keys are used both to read the launching intent and as argument keys in the fragment's
     * bundle, so the fragment reads the same names.
     */
    public static final String EXTRA_PARAM_URL = "url";
    public static final String EXTRA_PARAM_TITLE = "title";
    public static final String EXTRA_PARAM_NEEDINJECTJS = "needinjectjs";
    public static final String EXTRA_PARAM_EXTEND = "extend";
    public static final String EXTRA_IS_SHOW_LOADING = "is_show_loading";
    public static final String EXTRA_IS_HIDE_TITLE = "hide_title";
    protected String mUrl;
    private Bundle mExtendParams;
    private String mTitleStr;
    private boolean isShowLoading;
    private static long sClickTime;
    protected BaseH5Fragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.chechNotch(this);
        // Must run before showH5Fragment, which builds the fragment arguments from the fields set
        // here.
        parseIntent();
        showH5Fragment();
        // Unlike onBackPressed, this listener does nothing at all while the fragment is not added
        // or has no WebView.
        mTitle.getLeftContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null && mFragment.isAdded() && mFragment.getWebview() != null) {
                    WebView webView = mFragment.getWebview();
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    public void parseIntent() {
        mUrl = getIntent().getStringExtra(EXTRA_PARAM_URL);
        String hideTitle = getIntent().getStringExtra(EXTRA_IS_HIDE_TITLE);
        mTitleStr = getIntent().getStringExtra(EXTRA_PARAM_TITLE);
        mExtendParams = getIntent().getBundleExtra(EXTRA_PARAM_EXTEND);
        isShowLoading = getIntent().getBooleanExtra(EXTRA_IS_SHOW_LOADING, false);

        if (!TextUtils.isEmpty(mTitleStr)) {
            setTitle(mTitleStr);
        }
        // Hides the title bar only for a digit string that parses to 1, such as "1" or "01";
        // isDigitsOnly keeps parseInt away from text like "yes".
        if (!TextUtils.isEmpty(hideTitle) && TextUtils.isDigitsOnly(hideTitle) && Integer.parseInt(hideTitle) == 1) {
            goneTitlebar();
        }
        parseVipJpushChannel();
    }

    @Override
    protected void parseVipJpush(NotifyBean notifyBean) {
        // Overwrites the URL taken from the intent; if this is called before showH5Fragment, the
        // fragment loads this URL instead.
        mUrl = notifyBean.notify_url;
    }

    protected void showH5Fragment() {
        BaseH5Fragment fragment = provideH5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PARAM_URL, mUrl);
        bundle.putBoolean(EXTRA_IS_SHOW_LOADING, isShowLoading);
        bundle.putBundle(EXTRA_PARAM_EXTEND, mExtendParams);
        // JS injection is always requested here, whatever the intent carried.
        bundle.putBoolean(EXTRA_PARAM_NEEDINJECTJS, true);
        fragment.setArguments(bundle);
        showFragment(fragment, getClass().getSimpleName());
        // Assigned only after showFragment, so until then both back handlers see null and fall
        // through.
        mFragment = fragment;
    }

    /**
     * Subclasses override this to supply their own fragment type; the arguments are attached
     * afterwards by showH5Fragment.
     */
    protected BaseH5Fragment provideH5Fragment() {
        return new BaseH5Fragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the runtime class name, so each subclass is
        // counted as its own page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.jumpToHomeIfNeed();
    }


    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Goes back in the page history when possible; the activity closes only when there is no
        // history or no WebView yet.
        if (mFragment != null && mFragment.isAdded() && mFragment.getWebview() != null) {
            WebView webView = mFragment.getWebview();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Called here as well as in onDestroy, so both a direct finish and a system destroy reach
        // jumpToHomeIfNeed.
        Utils.jumpToHomeIfNeed();
        super.finish();
    }
}
