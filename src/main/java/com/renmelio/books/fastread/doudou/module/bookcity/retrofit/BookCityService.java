/*
 * Declares the Retrofit GET endpoints behind the book city screens: categories, sub-category
 * books, book details, rankings, recommendation modules for the selected, male and female tabs,
 * banners, topics, hot labels, category switching and search. Each method returns an RxJava
 * Observable, so with Retrofit's RxJava adapter no request is sent until a caller subscribes, and
 * each subscription sends its own request. Every response is wrapped in BaseResult, with a list or
 * a single bean as the payload. Paged calls take a request object such as PageRequestParams or its
 * subclasses SelectedRequestParams and TopicBannerParams.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import io.reactivex.Observable;

import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;
import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookListReqParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookSet;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBannerBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

public interface BookCityService {
    /**
     * 获取分类名称
     */
    @GET("app/appbook/huoqujingxuanfenlei")
    Observable<BaseResult<List<SelectedCategoryBean>>> getAllCategories(@Query("site") String site);

    /**
     * 查询二级分类书籍列表
     *
     * @param sub 二级分类
     */
    @GET("app/appbook/huoqufenleiliebiao")
    Observable<BaseResult<List<BookInfo>>> getSubCategoryBooks(@Obj @Query("placeholder") SelectedCategoryReq sub);

    /**
     * 查询二级分类
     */
    @GET("app/appbook/huoqujingxuanfenleitab")
    Observable<BaseResult<CategoryBean>> getSubCategories(@Query("category_id_1") String category_id_1);

    /**
     * 查询书籍详情
     *
     * @param id 书id
     */
    @GET("app/book/details")
    Observable<BaseResult<BookDetailsBean>> getBookDetails(@Query("book_id") String id);


    /**
     * 查询排行
     */
    @GET("app/book/xiaoshuopaihang")
    Observable<BaseResult<List<BookInfo>>> getRankingList(@Obj @Query("placeholder") BookListReqParams params);

    /**
     * 查询精选推荐
     */
    @GET("app/appbook/shuchengyeJingxuan")
    Observable<BaseResult<List<SelectedBean>>> getSelectedInfos(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 查询男频推荐
     */
    @GET("app/appbook/shuchengyenanpin")
    Observable<BaseResult<List<SelectedBean>>> getMaleSelectedInfos();

    /**
     * 查询女频推荐
     */
    @GET("app/appbook/shuchengyenvpin")
    Observable<BaseResult<List<SelectedBean>>> getFemaleSelectedInfos();

    /**
     * 查询单本书籍模块的更多书籍
     */
    @GET("app/appbook/huoqudanbenshujimore")
    Observable<BaseResult<List<BookInfo>>> getNewBookOrAttractBooks(@Obj @Query("placeholder") PageRequestParams params);

    /**
     * 查询单本书籍模块
     */
    @GET("app/appbook/huoqudanbenshujibypage")
    Observable<BaseResult<List<SelectedBean>>> getSelectedItem(@Obj @Query("placeholder") SelectedRequestParams params);

    /**
     * 查询小说分集配置
     */
    @GET("app/appduobenshujipeizhi/one")
    Observable<BaseResult<BookSet>> getBookSet(@Obj @Query("placeholder") BookSetRequestParams params);

    /**
     * 查询轮播图
     */
    @GET("app/appbook/huoquLunbotu")
    Observable<BaseResult<List<SelectedBannerBean>>> getSelectedBanners(@Obj @Query("placeholder") SelectedRequestParams params);

    /**
     * 查询男频人气专区
     */
    @GET("app/appbook/huoqunanpinrenqizhuanqubypage")
    Observable<BaseResult<List<SelectedBean>>> getMaleRenqi(@Obj @Query("placeholder") SelectedRequestParams params);

    /**
     * 查询女频人气专区
     */
    @GET("app/appbook/huoqunvpinrenqizhuanqubypage")
    Observable<BaseResult<List<SelectedBean>>> getFemaleRenqi(@Obj @Query("placeholder") SelectedRequestParams params);

    /**
     * 查询多本书籍专题
     */
    @GET("app/appbook/huoquduobenshujibypage")
    Observable<BaseResult<List<SelectedBean>>> getTopics(@Obj @Query("placeholder") SelectedRequestParams params);

    /**
     * 查询多本书籍专题轮播图
     */
    @GET("app/apphuodong/lists")
    Observable<BaseResult<List<BannerItem>>> getTopicsBanner(@Obj @Query("placeholder") TopicBannerParams params);

    /**
     * 查询热门标签
     */
    @GET("app/appbook/huoquremenbiaoqianbypage")
    Observable<BaseResult<List<SelectedBean>>> getHotLabel(@Obj @Query("placeholder") SelectedRequestParams params);


    /**
     * 男频分类切换
     */
    @GET("app/appbook/huoqunanpinhuanfenleibypage")
    Observable<BaseResult<List<SelectedBean>>> getMaleSwitchCategory();

    /**
     * 女频分类切换
     */
    @GET("app/appbook/huoqunvpinhuanfenleibypage")
    Observable<BaseResult<List<SelectedBean>>> getFemaleSwitchCategory();

    /**
     * 查询分类和书籍接口
     */
    @GET("app/book/lists")
    Observable<BaseResult<List<BookInfo>>> doSearch(@Obj @Query("placeholder") SearchRequestParams params);

    /**
     * 查询精选模块--完结精典
     */
    @GET("app/appbook/huoqujingdianwanjiebypage")
    Observable<BaseResult<List<SelectedBean>>> getMaleOrFemaleSelectFinished(@Obj @Query("placeholder") PageRequestParams params, @Query("site") String site);

    /**
     * 查询万人之选模块
     */
    @GET("app/appbook/huoquwanrenzhixuanbypage")
    Observable<BaseResult<List<SelectedBean>>> getWanRenZhiXuanSelectedInfos(@Obj @Query("placeholder") PageRequestParams params);

}
