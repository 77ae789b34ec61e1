/*
 * Declares the Retrofit calls for payments, each posting the given map as form fields to a path
 * relative to the configured base URL. The two order calls wrap their replies in BaseResult with a
 * typed body, and the Alipay notice returns the raw response body.
 */
package com.renmelio.common.fastread.doudou.common.business.pay;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.business.pay.bean.AliOrderBean;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.WxOrderBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.Map;

public interface PayService {

    @FormUrlEncoded
    @POST(value = "yd/pay/alipayapp")
    Observable<BaseResult<AliOrderBean>> getAliOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "yd/pay/weixinapp")
    Observable<BaseResult<WxOrderBean>> getWxOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "yd/pay/alisync")
    Observable<ResponseBody> notifyServerByAliPay(@FieldMap Map<String, String> params);

}
