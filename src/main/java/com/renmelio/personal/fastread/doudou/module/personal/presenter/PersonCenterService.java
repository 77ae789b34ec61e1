/*
 * Declares the personal-center HTTP endpoints as a Retrofit interface, so callers get an
 * implementation from a Retrofit instance and each relative path resolves against that instance's
 * base URL. Most methods return an RxJava Observable wrapping BaseResult for reactive subscribers.
 * checkReadPreferences, the two record lists, getCustomerServiceQQ and getEveryDayDialogInfo
 * instead return a Call wrapping ResponseData, which ConfigServiceImpl runs with enqueue and a
 * SuperCallBack. GET endpoints send their arguments as query parameters, while POST endpoints are
 * form-encoded and take either single @Field values or a whole @FieldMap built by the caller.
 * Paged lists pass a PageRequestParams under the placeholder query name together with the
 * project's @Obj annotation, and submitFeedback returns the raw ResponseBody for the caller to
 * parse.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.personal.fastread.doudou.module.login.bean.AliAuthParams;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.SSOLoginStatusBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.BonusPool;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CashRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ConfigBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CustomerServiceInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EncashRecordInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.EveryDayDialogInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ExchangeResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.FrequentlyAskedQuestion;
import com.renmelio.personal.fastread.doudou.module.personal.bean.MakeMoneyConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.PayConfig;
import com.renmelio.personal.fastread.doudou.module.personal.bean.QuestionCategory;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ReadFeedbackBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.RookieGift;
import com.renmelio.personal.fastread.doudou.module.personal.bean.SignInResult;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserInfo;
import com.renmelio.personal.fastread.doudou.module.personal.bean.WithdrawResult;
import com.renmelio.personal.fastread.doudou.module.personal.utils.RewardsStatus;
import com.renmelio.personal.fastread.doudou.module.personal.utils.VersionConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

/**
 * 个人模块相关接口定义
 */

public interface PersonCenterService {

    /**
     * 问题分类列表
     */
    @GET("app/questioncategory/lists")
    Observable<BaseResult<List<QuestionCategory>>> getQuestionCategory();

    /**
     * 常见问题列表
     */
    @GET("app/question/lists")
    Observable<BaseResult<List<FrequentlyAskedQuestion>>> getFrequentlyAskedQuestion(@Query("category_id") String categoryId);

    /**
     * 获取反馈问题回复状态 is_read
     */
    @GET("app/suggestreply/is_read")
    Observable<BaseResult<ReadFeedbackBean>> checkReadFeedback();

    /**
     * 首次登录检查偏好设置
     */
    @GET("app/appsexpop/one")
    Call<ResponseData<UserBean>> checkReadPreferences();

    /**
     * 修改性别
     */
    @FormUrlEncoded
    @POST("app/user/modifysex")
    Observable<BaseResult<UserBean>> modifySex(@Field("sex") String sex);

    /**
     * 获取个人信息
     */
    @GET("yd/user/one")
    Observable<BaseResult<UserBean>> getUserInfo(@Query("__flush_cache") String flush);

    /**
     * 获取兑换豆豆
     */
    @GET("app/bonuspools/one")
    Observable<BaseResult<BonusPool>> getBonuspools();

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("app/user/bindphone")
    Observable<BaseResult<BindPhoneInfo>> bindPhoneNum(@FieldMap Map<String, String> params);

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("app/phone/sendmsg/60")
    Observable<BaseResult<String>> getValidateCode(@FieldMap Map<String, String> params);

    /**
     * 手动兑换豆豆币
     */
    @FormUrlEncoded
    @POST("app/bonuspools/exchange")
    Observable<BaseResult<ExchangeResult>> exchangeBeans(@FieldMap Map<String, String> params);

    /**
     * 评论列表
     */
    @GET("yd/comment/lists")
    Observable<BaseResult<List<CommentBean>>> getCommentInfos(@Obj @Query("placeholder") PageRequestParams param);

    /**
     * 提现记录
     */
    @GET("app/extract/applists")
    Call<ResponseData<List<EncashRecordInfo>>> getEncashRecord();

    /**
     * 余额数据
     */
    @GET("app/userrmb/lists")
    Call<ResponseData<List<CashRecordInfo>>> getCashRecord();

    /**
     * 免广告支付配置
     */
    @GET("yd/appfreepayconf/lists")
    Observable<BaseResult<List<PayConfig>>> getNoADPayConfig();

    /**
     * 普通支付配置
     */
    @GET("app/wechatpayconf/lists")
    Observable<BaseResult<List<PayConfig>>> getPayConfig();

    /**
     * 消费记录
     */
    @GET("app/consume/lists")
    Observable<BaseResult<List<ConsumeBean>>> getConsumeInfos(@Obj @Query("placeholder") PageRequestParams param, @Query("__flush_cache") String flush);

    /**
     * 充值记录
     */
    @GET("yd/pay/applists")
    Observable<BaseResult<List<ChargeBean>>> getChargeInfos(@Obj @Query("placeholder") PageRequestParams param, @Query("__flush_cache") String flush);

    /**
     * 获取提现账户绑定信息
     */
    @GET("app/extract/bindinfo")
    Observable<BaseResult<List<BindInfo>>> getAccountBindInfo();

    /**
     * 校验提现
     */
    @FormUrlEncoded
    @POST("app/extract/check")
    Observable<BaseResult<String>> chechWithdraw(@FieldMap Map<String, String> params);


    /**
     * 支付宝绑定
     */
    @FormUrlEncoded
    @POST("app/extract/alipayBindV1")
    Observable<BaseResult<String>> postAlipayAuthCode(@Field("app_auth_code") String appAuthCode);

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("app/extract/apply")
    Observable<BaseResult<WithdrawResult>> withdrawApply(@FieldMap Map<String, String> params);

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("app/signin/addV1")
    Observable<BaseResult<SignInResult>> doSignIn(@FieldMap Map<String, String> params);


    /**
     * Fetches the current sign-in state and takes no parameters. Its SignInData is the type
     * ConfigServiceImpl.doShowSign receives through the presenter. It carries the server time in
     * seconds under other.current_time and a lists of per-week entries whose signin field is
     * compared with 1. Recording a sign-in goes through doSignIn instead, which posts form fields.
     */
    @GET("app/signin/info")
    Observable<BaseResult<SignInData>> getSignData();

    /**
     * 检查极简版的版本跟大版本号的关系
     */
    @GET("yd/appdoudouversion/is_free_version")
    Observable<BaseResult<VersionConfig>> isFreeVersion();

    /**
     * 测试通道配置信息
     */
    @GET("yd/app/istestappversion")
    Observable<BaseResult<ConfigBean>> getConfig();

    /**
     * 设置-反馈问题
     */
    @GET("app/suggest/lists")
    Observable<BaseResult<List<FeedbackBean>>> feedbackList();

    /**
     * 设置-反馈问题添加
     */
    @FormUrlEncoded
    @POST("app/suggest/add")
    Observable<ResponseBody> submitFeedback(@FieldMap Map<String, String> params);

    /**
     * 登陆后用户基本信息，绑定信息，任务完成情况
     */
    @GET("app/user/baseinfo")
    Observable<BaseResult<UserData>> getUserBaseInfo(@QueryMap Map<String, String> params);


    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("app/user/edit")
    Observable<BaseResult<String>> modifyUserBaseInfo(@FieldMap Map<String, String> params);


    /**
     * 准备更换老用户的手机号
     */
    @FormUrlEncoded
    @POST("app/user/checkPhone")
    Observable<BaseResult<List<UserInfo>>> checkPhone(@FieldMap Map<String, String> params);


    /**
     * 更换老用户的手机号
     */
    @FormUrlEncoded
    @POST("app/user/changePhone")
    Observable<BaseResult<List<UserInfo>>> changePhone(@FieldMap Map<String, String> params);


    /**
     * 通过设备ID去注册
     */
    @FormUrlEncoded
    @POST("yd/user/app")
    Observable<BaseResult<UserBean>> registerByDeviceId(@FieldMap Map<String, String> params);

    /**
     * 是否已领取金币奖励
     */
    @GET("yd/appdoudougivecoin/isalreadygetcoin")
    Observable<BaseResult<RewardsStatus>> checkRewordStatus();


    /**
     * Requests the coin reward under the same yd/appdoudougivecoin prefix as checkRewordStatus,
     * whose RewardsStatus result callers can check first. It is a plain GET with no parameters,
     * and the reply is typed only as a String inside BaseResult, so the caller must interpret any
     * content beyond success or failure.
     */
    @GET("yd/appdoudougivecoin/getCoin")
    Observable<BaseResult<String>> getCoinReword();

    /**
     * 获取阿里提现token
     */
    @GET("app/extract/alipayauth")
    Observable<BaseResult<AliAuthParams>> getAliAuthParams();

    /**
     * 获取赚钱tab显示配置
     */
    @GET("app/task/isopen")
    Observable<BaseResult<MakeMoneyConfig>> getMakeMoneyConfig();

    /**
     * 新手礼包接口
     */
    @GET("app/user/giftbag")
    Observable<BaseResult<RookieGift>> checkRookieGift();

    /**
     * 领取新手礼包
     */
    @FormUrlEncoded
    @POST("app/user/giftbag/receive")
    Observable<BaseResult<RookieGift>> getRookieGift(@FieldMap Map<String, String> params);

    /**
     * pv/uv接口
     */
    @GET("app/userstart/add")
    Observable<BaseResult<String>> pVUVLaunchApp();

    /**
     * sso登陆状态检测接口
     */
    @GET("app/usersso/login")
    Observable<BaseResult<SSOLoginStatusBean>> changeSSOLogin();

    /**
     * 分发所得徒弟列表
     */
    @GET("app/userdisciple/lists")
    Observable<BaseResult<List<UserBean>>> getPrenticesList(@Obj @Query("placeholder") PageRequestParams param);

    /** 手机号登录注册 */
    @GET("app/user/login_register")
    Observable<BaseResult<UserBean>> userLogin(@Query("phone") String phone,
                                            @Query("code") String code, @Query("invitation_code") String invitation_code);

    /** 客服qq由运营控制 */
    @GET("app/customerqq/customer")
    Call<ResponseData<CustomerServiceInfo>> getCustomerServiceQQ();

    /** 每日启动弹窗 */
    @GET("app/apppopup/popup?type_name=qidong_tanchuang")
    Call<ResponseData<EveryDayDialogInfo>> getEveryDayDialogInfo();
}
