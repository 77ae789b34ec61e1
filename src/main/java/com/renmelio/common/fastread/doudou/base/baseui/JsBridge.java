/*
 * Exposes a small set of methods that page scripts in a WebView can call. They route links through
 * UrlRouter, close the host activity, report user id and login state, post a TaskEvent, and return
 * scaled header heights for page layout.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    //跳转页面
    @JavascriptInterface
    public void jump(String url) {
        // Ignores calls that arrive while the host activity is finishing, so routing or finishing
        // is not started on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        Log.d("wcy", "url=" + url);
        UrlRouter.from(activity).jump(url);
    }

    @JavascriptInterface
    public void exit() {
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    @JavascriptInterface
    public String getUserId() {
        return UserUtils.getUserId();
    }

    @JavascriptInterface
    public String getUserLoginState() {
        // Sent as text because the page receives the login state as a string.
        return String.valueOf(MMKVUserManager.getInstance().getLoginState());
    }

    @JavascriptInterface
    public void refreshPersonCenter() {
        EventBus.getDefault().post(new TaskEvent());
    }

    @JavascriptInterface
    public int getNotchHeight() {
        int statusBarHeight;
        int height;
        // A stored notch height of 0 means none was recorded, so the status bar height is used
        // instead. Either value is scaled by 0.6 and truncated, for example 80 becomes 48.
        if (MMKVDefaultManager.getInstance().getActualNotchHeight() == 0) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
            height = (int) (statusBarHeight * 0.6f);
        } else {
            statusBarHeight = MMKVDefaultManager.getInstance().getActualNotchHeight();
            height = (int) (statusBarHeight * 0.6f);
        }

        return height;
    }

    @JavascriptInterface
    public int getStatusHeight() {
        // Measures with Xutils.getContext() rather than the host activity, then applies the same
        // 0.6 scaling.
        int statusBarHeight = DisplayUtils.getStatusBarHeight(Xutils.getContext());
        return (int) (statusBarHeight * 0.6f);
    }
}
