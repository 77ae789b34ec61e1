/*
 * Retrofit callback that unwraps ResponseData and passes result.data to onSuccess. HTTP failures
 * and missing bodies go to onFailure instead.
 */
package com.renmelio.common.fastread.doudou.common.net;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 解开 ResponseData，把 data 交给 onSuccess（data 可以为空）
 */
public abstract class SuperCallBack<T> implements Callback<ResponseData<T>> {

    @Override
    public void onResponse(Call<ResponseData<T>> call, Response<ResponseData<T>> response) {
        ResponseData<T> body = response.body();
        // A non-2xx status, an empty body, or a body without result each count as failure. The
        // status inside result is not checked here.
        if (!response.isSuccessful() || body == null || body.result == null) {
            onFailure(call, new Exception("http " + response.code()));
            return;
        }
        // data may be null and is passed on as it is.
        onSuccess(call, body.result.data);
    }

    public abstract void onSuccess(Call<ResponseData<T>> call, T data);

    /**
     * By default this only logs. Subclasses override it to react to errors, including the ones
     * built above from the HTTP code.
     */
    @Override
    public void onFailure(Call<ResponseData<T>> call, Throwable throwable) {
        Log.e("SuperCallBack", "onFailure: " + throwable);
    }
}
