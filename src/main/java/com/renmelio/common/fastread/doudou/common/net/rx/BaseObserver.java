package com.renmelio.common.fastread.doudou.common.net.rx;

import android.util.Log;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 解开 BaseResult：有 result 时交给 onResponse（状态码由调用方判断），否则及出错时交给 onError(code, msg)
 */
public abstract class BaseObserver<T> implements Observer<BaseResult<T>> {
    public static final int CODE_NO_DATA = -1;
    public static final int CODE_NET_ERROR = -2;

    protected Disposable mDisposable;

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(BaseResult<T> baseResult) {
        if (BaseResult.isNotNull(baseResult)) {
            onResponse(baseResult, baseResult.result.data, mDisposable);
        } else {
            onError(CODE_NO_DATA, "no data");
        }
    }

    public abstract void onResponse(BaseResult<T> result, T data, Disposable disposable);

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            onError(((HttpException) e).code(), e.getMessage());
        } else {
            onError(CODE_NET_ERROR, e == null ? "" : e.getMessage());
        }
    }

    public void onError(int code, String msg) {
        Log.e("BaseObserver", "onError code: " + code + "  msg: " + msg);
    }

    @Override
    public void onComplete() {
    }
}
