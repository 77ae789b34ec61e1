/*
 * Base screen for the MVP activities. onCreate puts notched devices in full screen, sets the
 * subclass layout and tags the window. It then calls the init hooks in a fixed order, ending with
 * the presenter hook. Pause and resume report page end and start to the analytics agent under the
 * class's simple name. Push data from the launch intent is parsed on request and handed to a hook,
 * and any disposables a subclass has put in the shared composite are disposed on destroy.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.qmuiteam.qmui.util.QMUINotchHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before the layout is inflated; devices that report no notch keep the
        // normal status bar.
        if (QMUINotchHelper.hasNotch(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        setActivityTag();
        // Hook order matters to subclasses: initData sees the inflated layout but not the toolbar,
        // and initPresenter runs last, after views and listeners exist.
        initData(savedInstanceState);
        initToolbar();
        initViews();
        initListeners();
        initPresenter();
    }

    /**
     * The toolbar is optional: a layout without R.id.toolbar leaves mToolbar null and skips both
     * setup and onToolbarReady.
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setupToolbar(mToolbar);
            onToolbarReady(mToolbar);
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initData(Bundle savedInstanceState) {

    }

    protected void onToolbarReady(Toolbar toolbar) { }

    protected void initViews() {

    }

    protected void initListeners() {

    }

    protected void initPresenter() {

    }


    /**
     * Not created here; a subclass that adds subscriptions must create it, and onDestroy disposes
     * it if it is set.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) disposables.dispose();
    }

    protected void onJpushNotify(NotifyBean notifyBean) {

    }

    /**
     * The whole data URI string is parsed as JSON. A non-JSON URI or a missing n_extras object
     * throws inside the try and is logged, and the hook is not called.
     */
    protected void parseJpushIntent() {
        try {
            Uri uri = getIntent().getData();
            if (uri != null) {
                JSONObject jsonObject = new JSONObject(uri.toString());
                String msgId = jsonObject.optString("msg_id");
                if (!TextUtils.isEmpty(msgId)) {
                    JPushInterface.reportNotificationOpened(this, msgId, (byte) 2);
                }
                String n_extra = jsonObject.optJSONObject("n_extras").optString("notify");
                NotifyBean notifyBean = JsonUtils.json2BeanByFastJson(n_extra,
                        NotifyBean.class);
                onJpushNotify(notifyBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 设置toolbar是ActionBar
     */
    protected ActionBar setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        return getSupportActionBar();
    }

    protected String getActivityTag(){
        return "";
    }

    private void setActivityTag(){
        getWindow().getDecorView().setTag(getActivityTag());
    }

}
