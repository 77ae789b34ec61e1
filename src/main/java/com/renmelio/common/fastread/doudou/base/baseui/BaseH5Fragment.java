/*
 * Shows one web page in a WebView and can expose a JsBridge to it under the name android. initView
 * reads the arguments, builds the start url, configures the WebView and loads the page. A
 * WebViewClient then keeps web links inside the view and sends other schemes to UrlRouter. On each
 * navigation it adds or removes the bridge, so the bridge stays only on pages that isBridgeAllowed
 * accepts against the start url. onPageFinished hides the loading view and calls
 * onPageFinishedCallback, and onDestroyView tears the WebView down.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Web page fragment. Arguments: url, is_show_loading, extend (a Bundle whose string values are
 * added to the url as query parameters) and needinjectjs (adds JsBridge as "android").
 * mExtraContainer sits below the page and mTopExtraContainer over its top; subclasses fill them
 * in initView.
 */
public class BaseH5Fragment extends BaseFragment {
    public static final String JS_BRIDGE_NAME = "android";

    protected WebView mWebView;
    protected FrameLayout mExtraContainer;
    protected FrameLayout mTopExtraContainer;
    protected View mLoadingView;
    protected String mUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragView = inflater.inflate(R.layout.fragment_base_h5, container, false);
        initView(mFragView);
        return mFragView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    protected void initView(View rootView) {
        mWebView = rootView.findViewById(R.id.h5_web_view);
        mExtraContainer = rootView.findViewById(R.id.h5_extra_container);
        mTopExtraContainer = rootView.findViewById(R.id.h5_top_extra_container);
        mLoadingView = rootView.findViewById(R.id.h5_loading);

        // Missing arguments act as an empty Bundle, so the fragment then has no url and loads
        // nothing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mUrl = args.getString(CommonH5Activity.EXTRA_PARAM_URL);
        Bundle extend = args.getBundle(CommonH5Activity.EXTRA_PARAM_EXTEND);
        if (extend != null && !TextUtils.isEmpty(mUrl)) {
            Map<String, String> params = new HashMap<>();
            for (String key : extend.keySet()) {
                // Any non-null value is turned into text with String.valueOf, so an int 3 becomes
                // "3"; null values are left out.
                Object value = extend.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
            mUrl = Utils.linkUrl(mUrl, params);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        final boolean injectJs = args.getBoolean(CommonH5Activity.EXTRA_PARAM_NEEDINJECTJS, false);
        if (injectJs) {
            mWebView.addJavascriptInterface(new JsBridge(getActivity()), JS_BRIDGE_NAME);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Tracks whether the bridge is attached right now; it starts equal to injectJs because
            // the bridge was added above, before the first load.
            private boolean bridgeOn = injectJs;

            /** Returns true when the bridge changed; a change shows from the next page load on. */
            private boolean syncBridge(WebView view, String url) {
                // The bridge can come back only if the arguments asked for it and the page passes
                // the host and scheme check.
                boolean allowed = injectJs && isBridgeAllowed(url);
                if (allowed == bridgeOn) {
                    return false;
                }
                bridgeOn = allowed;
                if (allowed) {
                    view.addJavascriptInterface(new JsBridge(getActivity()), JS_BRIDGE_NAME);
                } else {
                    view.removeJavascriptInterface(JS_BRIDGE_NAME);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in the WebView; any other scheme is an app link.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // The bridge is brought in line before the WebView loads the link, and
                    // returning false lets the WebView load it itself.
                    syncBridge(view, url);
                    return false;
                }
                if (getActivity() != null) {
                    // Returning true below stops the WebView from loading a non-web link, whether
                    // or not the fragment is still attached to route it.
                    UrlRouter.from(getActivity()).jump(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Back, forward and reload skip shouldOverrideUrlLoading; such a page loads again with the right bridge.
                if (syncBridge(view, url)) {
                    // The reload runs this callback again, but the bridge already matches by then,
                    // so syncBridge returns false and the reload does not repeat.
                    view.reload();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DisplayUtils.gone(mLoadingView);
                onPageFinishedCallback();
            }
        });

        if (args.getBoolean(CommonH5Activity.EXTRA_IS_SHOW_LOADING, false)) {
            DisplayUtils.visible(mLoadingView);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    public WebView getWebview() {
        return mWebView;
    }

    /**
     * Allows the bridge only on the start url's host, compared without case, and never over plain
     * http when the start url used https; an empty start url or one without a host allows nothing.
     * For example, with an https start page an http page on the same host is refused, while with
     * an http start page both schemes on that host pass.
     */
    private boolean isBridgeAllowed(String url) {
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        Uri start = Uri.parse(mUrl);
        Uri target = Uri.parse(url);
        return start.getHost() != null && start.getHost().equalsIgnoreCase(target.getHost())
                && ("https".equalsIgnoreCase(target.getScheme()) || !"https".equalsIgnoreCase(start.getScheme()));
    }

    /**
     * Called on the main thread each time a page has finished loading.
     */
    public void onPageFinishedCallback() {
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy, and the field is cleared, so
            // getWebview returns null afterwards.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
