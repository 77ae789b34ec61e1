/*
 * Starts a WeChat payment: payAction asks the server for a prepay order, then fills a PayReq from
 * the reply and passes it to the WeChat app through the SDK. Unlike the Alipay helper it posts no
 * event itself, and sending the request ends its part. The loading dialog and busy flag are
 * cleared in each branch of the callbacks.
 */
package com.renmelio.common.fastread.doudou.common.business.pay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.WxOrderBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayHelper {
    private Activity mActivity;
    /**
     * Blocks a second order request on this instance until the current one reaches a callback
     * branch that clears it.
     */
    private boolean mPayFlg;
    private LoadingDialog mLoadingDialog;

    public WxPayHelper(Activity activity) {
        this.mActivity = activity;
        this.mLoadingDialog = new LoadingDialog(mActivity,"正在加载中");
    }

    public Activity getActivity(){
        return mActivity;
    }

    public void payAction(OrderRequestParams params){
        if (mPayFlg){
            return;
        }
        this.mPayFlg = true;
        mLoadingDialog.show();
        RetrofitHelper.getInstance().createService(PayService.class)
                .getWxOrder(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WxOrderBean>() {
                    @Override
                    public void onResponse(BaseResult<WxOrderBean> result, WxOrderBean bean, Disposable disposable) {
                        // A null body is routed into onError with the server's status code and
                        // message, or -1 and an empty message when no status came back, so the
                        // user sees the same toast as for a network error.
                        if (bean == null) {
                            onError(result.result.status == null ? -1 : result.result.status.code, result.result.status == null ? "" : result.result.status.msg);
                            return;
                        }
                        // The API object is created with the app id from the server reply and is
                        // registered with that id before the request is sent.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(Xutils.getContext(),bean.appId);
                        // When the WeChat app is not installed, nothing is sent and the flow ends
                        // with a toast.
                        if (!msgApi.isWXAppInstalled()) {
                            mPayFlg = false;
                            mLoadingDialog.dismiss();
                            ToastUtil.showMessage(Xutils.getContext(),"请安装微信客户端");
                            return;
                        }
                        msgApi.registerApp(bean.appId);

                        PayReq req = new PayReq();
                        req.appId = bean.appId;
                        req.partnerId = bean.partnerId;
                        req.prepayId = bean.prepayId;
                        req.packageValue = bean.packageValue;
                        req.nonceStr = bean.nonceStr;
                        // The timestamp is converted to text by concatenation before it is set on
                        // the request.
                        req.timeStamp = "" + bean.timeStamp;
                        req.sign = bean.sign;

                        // sendReq hands the request to the WeChat app; the flag and dialog are
                        // cleared right after, without waiting for the payment's outcome.
                        msgApi.sendReq(req);

                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        ToastUtil.showMessage(mActivity.getResources().getString(R.string.error_back));
                    }
                });
    }
}
