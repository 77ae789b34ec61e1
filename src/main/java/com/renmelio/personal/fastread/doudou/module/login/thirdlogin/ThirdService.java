/*
 * Retrofit interface for third-party account calls. The GET methods, for WeChat code-to-token,
 * WeChat user info and Weibo user info, return raw ResponseBody and take their parameters from
 * @QueryMap. The form-encoded POSTs bind a sign-in account or a WeChat or Alipay withdrawal
 * account on the app's server and return BaseResult wrappers. Their @FieldMap entries become form
 * fields.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.personal.fastread.doudou.module.login.bean.BindUserBean;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ThirdService {

    // 授权码换取AccessToken
    @GET("sns/oauth2/access_token")
    Observable<ResponseBody> getAccessToken(@QueryMap Map<String, String> map);

    // 获取微信用户信息
    @GET("sns/userinfo")
    Observable<ResponseBody> getWxUserInfo(@QueryMap Map<String, String> map);

    // 获取微博用户信息
    @GET("2/users/show.json")
    Observable<ResponseBody> getWbUserInfo(@QueryMap Map<String, String> map);

    // 绑定用户信息
    @POST("yd/user/appthirdpartybind")
    @FormUrlEncoded
    Observable<BaseResult<BindUserBean>> bindUser(@FieldMap Map<String, String> postParams);

    // 绑定提现的微信
    @POST("app/extract/weixinbind")
    @FormUrlEncoded
    Observable<BaseResult<String>> bindWxWithdraw(@FieldMap Map<String,String> postParams);

    // 绑定提现的支付宝
    @POST("app/extract/alipaybind")
    @FormUrlEncoded
    Observable<BaseResult<String>> bindAlipayWithdraw(@FieldMap Map<String,String> postParams);


}
