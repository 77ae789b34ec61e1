/*
 * Starts an Alipay payment in two steps: payAction asks the server to create an order and gets
 * back an order string, then pay hands that string to the Alipay SDK on a worker thread. The SDK's
 * result is carried back to the main thread through a Handler and published on the default
 * EventBus as a PayActionEvent with payment 2. A screen that wants the outcome listens there,
 * since no callback is returned.
 */
package com.renmelio.common.fastread.doudou.common.business.pay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.AliOrderBean;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.PayResult;
import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;

import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class AliPayHelper {
    private Activity mActivity;
    /**
     * Set while an order request is outstanding; a second payAction on this same instance returns
     * at once until the response or error clears it.
     */
    private boolean mPayFlg;
    private LoadingDialog mLoadingDialog;

    public AliPayHelper(Activity activity) {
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
        // The params are turned into JSON and then into a flat map for the form-encoded POST. The
        // request runs on the io scheduler and its callbacks on the main thread, where the dialog
        // can be dismissed.
        RetrofitHelper.getInstance().createService(PayService.class)
                .getAliOrder(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AliOrderBean>() {
                    @Override
                    public void onResponse(BaseResult<AliOrderBean> result, AliOrderBean bean, Disposable disposable) {
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        // A null order body ends the flow silently, with the loading dialog
                        // already closed.
                        if (bean == null) {
                            return;
                        }
                        pay(bean.ali_pay);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Both callbacks clear the flag and close the dialog, so the user can
                        // start another payment.
                        mPayFlg = false;
                        mLoadingDialog.dismiss();
                        ToastUtil.showMessage(mActivity.getResources().getString(R.string.error_back));
                    }
                });
    }

    public void pay(String orderInfo){
        if(orderInfo == null){
            return;
        }
        // Posting through a main-looper Handler brings the result back to the UI thread for
        // EventBus subscribers.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(getActivity());
            // PayTask.pay blocks until the Alipay flow ends, which is why it runs on the new
            // thread started below.
            String result = alipay.pay(orderInfo, true);
            mHandler.post(() -> {
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                PayActionEvent payActionEvent = new PayActionEvent();
                payActionEvent.payment = 2;
                if (TextUtils.equals(resultInfo, "9000")) {
                    payActionEvent.isSuccess = true;
                } else {
                    payActionEvent.isSuccess = false;
                }
                EventBus.getDefault().post(payActionEvent);
            });
        };
        new Thread(payRunnable).start();
    }
}
