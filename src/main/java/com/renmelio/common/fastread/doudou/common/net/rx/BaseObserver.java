/*
 * RxJava observer for BaseResult replies that routes every outcome to onResponse or to
 * onError(code, msg). onNext sends status code 0 to onResponse, with its data (which may be null)
 * and the Disposable saved in onSubscribe. Other codes go to onError with the server's message.
 * Stream errors are turned into codes as well, so all failures reach the same int-based onError.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import android.util.Log;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 解开 BaseResult：状态码为 0 时交给 onResponse，其余状态码、空数据及网络错误交给 onError(code, msg)
 */
public abstract class BaseObserver<T> implements Observer<BaseResult<T>> {
    /**
     * Code used when the reply, its result or its status is missing.
     */
    public static final int CODE_NO_DATA = -11282;
    /**
     * Code for any throwable that is not an HttpException.
     */
    public static final int CODE_NET_ERROR = -1;

    /**
     * Saved so onResponse implementations can dispose the subscription.
     */
    protected Disposable mDisposable;

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(BaseResult<T> baseResult) {
        if (baseResult != null && baseResult.result != null && baseResult.result.status != null) {
            // Compared with the literal 0, the same value as StatusBean.CODE_SUCCESS. data is not
            // checked for null.
            if (baseResult.result.status.code == 0) {
                onResponse(baseResult, baseResult.result.data, mDisposable);
            } else {
                onError(baseResult.result.status.code, baseResult.result.status.msg);
            }
        } else {
            onError(CODE_NO_DATA, "no data");
        }
    }

    public abstract void onResponse(BaseResult<T> result, T data, Disposable disposable);

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            // The HTTP status becomes the code, e.g. 404 for a missing page.
            onError(((HttpException) e).code(), e.getMessage());
        } else {
            onError(CODE_NET_ERROR, e == null ? "" : e.getMessage());
        }
    }

    /**
     * By default this only logs. Override it to handle server, HTTP and network errors in one
     * place.
     */
    public void onError(int code, String msg) {
        Log.e("BaseObserver", "onError code: " + code + "  msg: " + msg);
    }

    @Override
    public void onComplete() {
    }
}
