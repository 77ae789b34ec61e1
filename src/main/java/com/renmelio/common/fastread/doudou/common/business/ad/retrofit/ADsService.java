package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import a.a.e_2;

import com.renmelio.common.fastread.doudou.common.business.ad.BxmAdBean;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import e.c.f;
import e.c.t;

import java.util.List;

/**
 * Ad endpoints. The config list feeds ADConfigs.updateAdConfig; the other returns BXM ad material.
 */
public interface ADsService
{
    /**
     * 广告数据
     */
    @f(a = "app/appadnewconfig/adlist")
    e_2<BaseResult<List<ADConfigBean>>> getNewAdsConfig();


    /**
     * The whole request object is passed as one annotated argument rather than separate
     * parameters.
     */
    @f(a = "adMaterialApi/getAdMaterial")
    e_2<BxmAdBean> getBxmAd(@Obj @t(a = "placeholder")BXMAdRequestParams requestParams);
}
