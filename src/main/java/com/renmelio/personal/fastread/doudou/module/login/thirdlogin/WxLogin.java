/*
 * Starts a WeChat authorization, either to sign in or to bind a withdrawal account; the static
 * flag set on WXEntryActivity beforehand records which. Each call builds a WxLogin that registers
 * on EventBus, shows a loading dialog and sends a SendAuth request. The instance ends when a
 * BindEvent or BindInfo arrives, which dismisses the dialog and unregisters it.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.content.Context;

import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.ksgb.fastread.doudou.mfzsb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信登录、绑定提现微信
 */
public class WxLogin {

    /**
     * Shared by login and bindWithdraw, so a call to either within 500 ms of an accepted call to
     * the other is dropped.
     */
    private static long sClickTime;
    private Context mContext;
    LoadingDialog mLoadingDialog;

    /**
     * 登录
     */
    public static void login(Context context){
        if (MMKVUserManager.getInstance().isUserLogin()) return;
        if (System.currentTimeMillis()-sClickTime< 500) return;
        sClickTime = System.currentTimeMillis();
        // Login sets 1 here and bindWithdraw sets 2. The value is set before the request is sent.
        WXEntryActivity.flag = 1;
        new WxLogin(context).startLogin();
    }

    public WxLogin(Context context){
        mContext = context;
        // The EventBus registration keeps this instance reachable until a BindEvent or BindInfo
        // unregisters it, or startLogin finds WeChat not installed.
        EventBus.getDefault().register(WxLogin.this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindEvent userInfo){
        // mLoadingDialog is set here because both static entry points call startLogin right after
        // the constructor.
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(WxLogin.this);
    }

    private void startLogin(){
        mLoadingDialog = new LoadingDialog(mContext,"正在加载中");
        mLoadingDialog.show();
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, WXEntryActivity.getWxAppId(mContext));
        // The app is registered with the same id before the install check and the request.
        api.registerApp(WXEntryActivity.getWxAppId(mContext));
        if (api.isWXAppInstalled()){
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope, and the state field carries the package name.
            req.scope = "snsapi_userinfo";
            req.state = mContext.getPackageName();
            api.sendReq(req);
        }else{
            mLoadingDialog.dismiss();
            EventBus.getDefault().unregister(WxLogin.this);
            ToastUtil.showMessage(mContext,"请安装微信客户端");
        }
    }


    /**
     * Unlike login, this runs even when a user is logged in.
     */
    public static void bindWithdraw(Context context){
        if (System.currentTimeMillis()-sClickTime< 500) return;
        sClickTime = System.currentTimeMillis();
        WXEntryActivity.flag = 2;
        WxLogin wxLogin = new WxLogin(context);
        wxLogin.startLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindInfo userInfo){
        // Same cleanup as the BindEvent handler, for the withdrawal-bind result.
        mLoadingDialog.dismiss();
        EventBus.getDefault().unregister(WxLogin.this);
    }
}
