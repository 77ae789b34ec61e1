/*
 * Declares the HTTP endpoints for task, gold-pig activity, invitation, apprentice and notification
 * data as a Retrofit interface whose methods return RxJava Observables. POST methods are
 * form-encoded and take either a field map or named fields. GET methods take no body. Most calls
 * return BaseResult wrappers for BaseObserver, while readtime, receive and share-help return a raw
 * ResponseBody that the caller reads itself.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.retrofit;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ApprenticeBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.AutoReceiveBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.EverydayBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.InvitationBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.OperationActivityBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.WeeklyBean;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

/**
 * Paths are relative to the base URL configured in RetrofitHelper. Methods returning ResponseBody
 * leave decoding to the subscriber, which must read the body exactly once. getApprenticeList
 * passes a PageRequestParams object through a query parameter named placeholder, marked with the
 * Obj annotation.
 */
public interface MakeMoneyService {

    /**
     * 上传阅读时长
     */
    @FormUrlEncoded
    @POST("app/task/readtime")
    Observable<ResponseBody> uploadReadTime(@FieldMap Map<String, String> params);


    /**
     * 获取每日任务
     */
    @GET("app/task/day")
    Observable<BaseResult<EverydayBean>> getEverydayInfo();

    /**
     * 获取每周任务
     */
    @GET("app/task/week")
    Observable<BaseResult<WeeklyBean>> getWeeklyInfo();

    /**
     * 过节分享信息
     */
    @FormUrlEncoded
    @POST("app/goldpig/pig/share")
    Observable<BaseResult<ShareBean>> getFestiveShareInfo(@FieldMap Map<String, String> params);

    /**
     * 获取活动信息
     */
    @FormUrlEncoded
    @POST("app/goldpig/pig/countdown")
    Observable<BaseResult<OperationActivityBean>> getOperationActivityEntity(@FieldMap Map<String, String> params);

    /**
     * 分享数增加
     */
    @FormUrlEncoded
    @POST("app/goldpig/pig/add_share_help")
    Observable<ResponseBody> shareHelp(@Field("user_id") String userId, @Field("help_id") String helpId);

    /**
     * 获取收徒信息
     */
    @GET("app/userdisciple/lists")
    Observable<BaseResult<List<ApprenticeBean>>> getApprenticeList(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 获取邀请码信息
     */
    @GET("app/user/invitationcode")
    Observable<BaseResult<InvitationBean>> getInvitationInfo();

    /**
     * 领取金币
     */
    @FormUrlEncoded
    @POST("app/task/receive")
    Observable<ResponseBody> receiveTask(@FieldMap Map<String, String> params);

    /**
     * 消息推送小红点
     */
    @GET("app/userdisciple/notify")
    Observable<BaseResult<List<String>>> getNotifyList();

    /**
     * 自动领取
     */
    @FormUrlEncoded
    @POST("app/task/autoReceive")
    Observable<BaseResult<AutoReceiveBean>> getAutoReceiveTask(@FieldMap Map<String, String> params);

}
