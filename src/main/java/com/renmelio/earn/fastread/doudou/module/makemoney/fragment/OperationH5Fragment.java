/*
 * Shows an H5 page through the base fragment and adds a 40 dp share bar for WeChat, WeChat Moments
 * and QQ, plus a back icon that steps through the WebView history. Share data is fetched once when
 * the view is built and cached in mShareBean. share() sends users who are not logged in to the
 * login route, and fetches the data first if it is still missing. The fragment is registered on
 * EventBus between onCreate and onDestroy. Each UpdateInfoEvent refetches the share data and
 * reloads the page after 200 ms.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renmelio.common.fastread.doudou.base.baseui.BaseH5Fragment;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.share.ShareUtils;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OperationH5Fragment extends BaseH5Fragment implements View.OnClickListener {
    MakeMoneyPresenter mPresenter;

    /**
     * Cached share payload, null until a fetch succeeds. share() overwrites its platform and
     * business type in place on every click, so the object keeps the last platform used.
     */
    ShareBean mShareBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; handleUpdateInfoEvent is delivered on the main
        // thread while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View mRootView) {
        super.initView(mRootView);
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The bar is inflated without a parent, so its size comes only from the layout params
        // passed to addView below.
        View shareView = inflater.inflate(R.layout.operation_share_layout, null);
        DisplayUtils.setOnClickListener(this, shareView, new int[]{R.id.operation_wechat, R.id.operation_wechat_moments, R.id.operation_qq});
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getActivity(), 40));
        mExtraContainer.addView(shareView, layoutParams);

        ImageView imageView = new ImageView(getActivity());
        // The bar stays hidden until onPageFinishedCallback makes it visible, so it never appears
        // over a page that is still loading.
        DisplayUtils.gone(mExtraContainer);
        imageView.setImageResource(R.mipmap.ic_operation_back);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the status bar height keeps the back icon below the status bar.
        params2.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        mTopExtraContainer.addView(imageView, params2);
        imageView.setOnClickListener(v -> {
            if (getActivity() == null || getActivity().isFinishing())
                return;

            WebView webView = getWebview();
            // Back goes through the page history first and closes the activity only when there is
            // no history left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        });
        // Prefetch only. Errors are ignored and leave mShareBean null, and share() then fetches
        // again on the first click.
        mPresenter.getFestiveShareInfo(new INetCommCallback<ShareBean>() {
            @Override
            public void onResponse(ShareBean shareBean) {
                mShareBean = shareBean;
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Override
    public void onPageFinishedCallback() {
        super.onPageFinishedCallback();
        DisplayUtils.visible(mExtraContainer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_wechat) {
            share(Wechat.NAME);
        } else if (v.getId() == R.id.operation_wechat_moments) {
            share(WechatMoments.NAME);
        } else if (v.getId() == R.id.operation_qq) {
            share(QQ.NAME);
        }
    }

    private void share(final String platformName) {
        // A user who is not logged in is routed to the login screen, and nothing is shared.
        if (!MMKVUserManager.getInstance().isUserLogin()) {
            ARouterUtils.toActivity("/personal/login_in");
            return;
        }

        // Lazy path: fetch, then share from the callback. If the activity is gone, or the server
        // returns no bean, the click is dropped without feedback.
        if (mShareBean == null) {
            mPresenter.getFestiveShareInfo(new INetCommCallback<ShareBean>() {
                @Override
                public void onResponse(ShareBean shareBean) {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    mShareBean = shareBean;
                    if (mShareBean == null) return;
                    mShareBean.platform = platformName;
                    mShareBean.bussiness_type = "spring_activity";
                    ShareUtils.share(getActivity(), mShareBean, null);
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        } else {
            mShareBean.platform = platformName;
            mShareBean.bussiness_type = "spring_activity";
            ShareUtils.share(getActivity(), mShareBean, null);
        }
    }

    /**
     * Called from handleUpdateInfoEvent to refresh the cache. Unlike the prefetch in initView, it
     * discards the result once the activity is finishing.
     */
    private void getShareInfo() {
        mPresenter.getFestiveShareInfo(new INetCommCallback<ShareBean>() {
            @Override
            public void onResponse(ShareBean shareBean) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                mShareBean = shareBean;
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateInfoEvent(UpdateInfoEvent event) {
        // Both the refetch and the reload run on the main thread 200 ms after the event. The
        // reload is skipped while mWebView is null.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                getShareInfo();
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        }, 200, TimeUnit.MILLISECONDS);
    }
}
