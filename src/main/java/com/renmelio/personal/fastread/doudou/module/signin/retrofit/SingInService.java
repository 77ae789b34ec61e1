/*
 * Declares the sign-in endpoints as Retrofit calls that each return an RxJava Observable of a
 * BaseResult: two GETs for the day list and today's record, and a POST that submits the sign-in.
 */
package com.renmelio.personal.fastread.doudou.module.signin.retrofit;

import io.reactivex.Observable;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.personal.fastread.doudou.module.signin.bean.SignInBean;
import com.renmelio.personal.fastread.doudou.module.signin.bean.SignInResultBean;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/**
 * SignInPresenter passes "1" as __flush_cache to both GETs.
 */
public interface SingInService {

    /**
     * 获得签到界面的信息
     */
    @GET("yd/appsignin/applists")
    Observable<BaseResult<List<SignInBean>>> getSignInInfos(@Query("__flush_cache") String flushCache);

    /**
     * 用户今天是否签到
     */
    @GET("yd/appsignin/todaysignin")
    Observable<BaseResult<SignInBean>> todayIsSignIn(@Query("__flush_cache") String flushCache);

    /**
     * 提交签到
     */
    @POST("yd/appsignin/signin")
    Observable<BaseResult<SignInResultBean>> signIn();

}
