/*
 * Requests the signed-in user's profile with four info flags all set to "1", runs the call on an
 * RxJava io thread and hands the result to the caller's callback on the Android main thread. After
 * a delivery it also stores the user's phone number in the "config" preferences under a key built
 * from the user id. getConfig simply delegates to a new PersonCenterModel.
 */
package com.renmelio.personal.fastread.doudou.module.personal.utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterModel;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import java.util.HashMap;

public class UserInfoUtils {

    public static void getUserBaseInfo(final INetCommCallback<UserData> callback) {
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .getUserBaseInfo(new HashMap<String, String>() {{
                    // Double-brace initialization: an anonymous HashMap subclass whose initializer
                    // block puts the four parameters.
                    put("get_master_info", "1");
                    put("get_account_info", "1");
                    put("get_phone_info", "1");
                    put("get_bind_info", "1");
                }})
                // switch threads for the request and its result
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult<UserData>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResult<UserData> baseResult) {
                        // A response whose data is null calls neither onResponse nor onError, so
                        // the caller gets no answer in that case.
                        if(baseResult.result.data != null){
                            if(callback != null) {
                                callback.onResponse(baseResult.result.data);
                                // Written only when a callback was supplied, and after it has run;
                                // for user_id 42 the key is user_bind_phone42.
                                StorageUtils.setPreference(Xutils.getContext(), "config", "user_bind_phone" + baseResult.result.data.user_id, baseResult.result.data.phone);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(callback != null) {
                            // Every failure is reported as code -1 with the fixed text "net
                            // error"; the cause is only printed.
                            callback.onError(-1, "net error");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public static void getConfig(INetCommCallback<ConfigBean> callback){
        PersonCenterModel personCenterModel = new PersonCenterModel();
        personCenterModel.getConfig(callback);
    }


}
