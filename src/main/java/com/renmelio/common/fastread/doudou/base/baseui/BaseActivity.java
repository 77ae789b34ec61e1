/*
 * Base activity that wraps every screen in a shared shell layout with a title bar, a placeholder
 * under it and a content frame, and sends all setContentView overloads into that frame. onCreate
 * fixes portrait orientation, drops the window background by default, inflates the shell and finds
 * its views. It also pads the title bar below the status bar and tags the decor view. Resume and
 * pause report to the push and analytics agents. Destroy signals the lifecycle subject and frees
 * image memory. View lookups go through a per-id cache that must exist before the first
 * findViewById call.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BaseActivity extends SwipeBackActivity {
    protected FrameLayout mContent;
    protected TitlebarView mTitle;
    protected View mTitlePlaceHolder;
    protected boolean mHasSaveInstanceState;
    LoadingDialog loadingDialog;
    protected ImmersionBar mImmersionBar;
    protected View mRoot;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the shell is inflated, so the orientation and background apply first and the
        // view cache exists before any findViewById call.
        onBeforeSetContentView();
        // force contentView
        super.setContentView(R.layout.activity_base_layout);
        // Views are found here, after the shell is inflated; subclasses must call setContentView
        // only after super.onCreate, since the overrides below use mContent.
        initView();
        setActivityTag();
    }

    private void initView() {
        mCommonViews = new SparseArray<>();
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mTitlePlaceHolder = findViewById(R.id.title_place_holder);
        mRoot = findViewById(R.id.root);
        initStatusbar();
    }

    protected void initStatusbar() {
        try {
            // ImmersionBar failures are logged and swallowed, so the title margin below is still
            // applied.
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.keyboardEnable(true);
            mImmersionBar.init();
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true).init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int height = DisplayUtils.getStatusBarHeight(this);
        // The cast needs the title bar's parent in the shell layout to be a LinearLayout; a top
        // margin equal to the status bar height keeps the title out from under the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        params.topMargin = height;
        mTitle.setLayoutParams(params);
    }


    protected void parseVipJpush(NotifyBean notifyBean) {

    }

    /**
     * The whole data URI string is read as JSON, a present msg_id is reported as opened, and the
     * notify string inside n_extras becomes a NotifyBean for parseVipJpush. Any failure, such as a
     * missing n_extras object, is logged and the hook is skipped.
     */
    protected void parseVipJpushChannel() {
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
                parseVipJpush(notifyBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setTitle(title);
    }

    public void setSubTitle(CharSequence title) {
        mTitle.setSubTitle(title);
    }

    public void setLeftTitle(CharSequence title) {
        mTitle.setLeftText(title);
    }

    /**
     * Unlike goneTitlebar, this leaves the placeholder as it is.
     */
    public void hideTitlebar() {
        mTitle.setVisibility(View.GONE);
    }

    public void goneTitlebar() {
        goneTitlebar(true);
    }

    /**
     * Passing false keeps the placeholder visible even though the title bar is gone.
     */
    public void goneTitlebar(boolean gonePlaceholder) {
        DisplayUtils.gone(mTitle);
        mTitlePlaceHolder.setVisibility(gonePlaceholder ? View.GONE : View.VISIBLE);
    }


    public void goneTitlePlaceHolder() {
        DisplayUtils.gone(mTitlePlaceHolder);
    }

    public void goneTitleback() {
        DisplayUtils.gone(mTitle.getBack());
    }

    protected void onBeforeSetContentView() {
        mCommonViews = new SparseArray<>();
        // Portrait is forced for every screen; the window background is removed unless a subclass
        // returns false from isNeedRemoveWindowBackground.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (isNeedRemoveWindowBackground()) {
            getWindow().setBackgroundDrawable(null);
        }
    }

    protected boolean isNeedRemoveWindowBackground() {
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each overload empties the content frame first, so a second call replaces the old content
        // instead of stacking on it; the shell's title bar is untouched.
        mContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContent, true);
    }

    protected String getSpecifyTag() {
        return "";
    }

    protected void setActivityTag() {
        if (getWindow() == null || getWindow().getDecorView() == null) {
            return;
        }
        getWindow().getDecorView().setTag(getSpecifyTag());
    }


    @Override
    public void setContentView(View view) {
        mContent.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent.addView(view, lp);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContent.removeAllViews();
        mContent.addView(view, params);
    }

    public TitlebarView getTitlebarView() {
        return mTitle;
    }

    public FrameLayout getContent() {
        return mContent;
    }

    /**
     * 获取显示内容的容器id
     */
    public int getContentId() {
        return R.id.content;
    }

    public void showFragment(Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }
        try {
            // replace swaps out whatever fragment is in the content frame. commitAllowingStateLoss
            // lets this run after state is saved without an IllegalStateException, though the
            // change can be lost if the activity is restored.
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(getContentId(),
                    fragment, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addRightView(View view, ViewGroup.LayoutParams params) {
        mTitle.getRightContainer().addView(view, params);
    }

    public void setContentBgColor(int color) {
        mContent.setBackgroundColor(color);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideImageLoader.trimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(this);
    }


    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        mHasSaveInstanceState = false;
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            // Errors from ImmersionBar teardown are ignored so the rest of the cleanup still runs.
            try {
                mImmersionBar.destroy();
            } catch (Exception e) {

            }
        }
        // Emitting the destroy action completes every stream built with takeUntil on this subject.
        lifeCyclerSubject.onNext(ACTION_DESTORY);
        GlideImageLoader.clearMemory(this);
        // Cached views are released so the map does not hold on to the destroyed hierarchy.
        mCommonViews.clear();
    }

    public void showLoading(String msg) {
        // The dialog is built once with the first message; later calls reuse it, so a different
        // msg is not shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * 当减少findViewById()次数
     */
    private SparseArray<View> mCommonViews;

    /**
     * Each id is looked up once and the result reused while it is still in this window. A null
     * result is stored but reads back as a miss, so absent ids are looked up again on each call.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        View rtn = mCommonViews.get(id);
        if (rtn == null || rtn.getRootView() != getWindow().getDecorView()) {
            rtn = super.findViewById(id);
            mCommonViews.put(id, rtn);
        }
        // The cast to T is unchecked; a wrong requested type fails only where the result is used.
        return (T) rtn;
    }

    public Activity getActivity() {
        return this;
    }
}
