/*
 * Declares the Retrofit endpoints for the ad config list and for a BXM ad, each returned as an
 * RxJava Observable.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import io.reactivex.Observable;

import com.renmelio.common.fastread.doudou.common.business.ad.BxmAdBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface ADsService
{
    /**
     * 广告数据
     */
    @GET("app/appadnewconfig/adlist")
    Observable<BaseResult<List<ADConfigBean>>> getNewAdsConfig();


    @GET("adMaterialApi/getAdMaterial")
    Observable<BxmAdBean> getBxmAd(@Obj @Query("placeholder")BXMAdRequestParams requestParams);
}
