package com.renmelio.books.fastread.doudou.module.bookcity.retrofit;

import a.a.e_2;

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

import e.c.f;
import e.c.t;

import java.util.List;

/**
 * Book city endpoints. Every call wraps its payload in BaseResult. The paged module queries share
 * SelectedRequestParams, which adds type_name to the paging fields. getMaleSwitchCategory and
 * getFemaleSwitchCategory take no arguments. Their callers in BookCityUtils copy the old module
 * type onto each result, so the module keeps its place and type. getMaleOrFemaleSelectFinished
 * sends site as a separate argument beside the paging parameters, while getAllCategories takes
 * only site. getSubCategories takes the first level category id, and getSubCategoryBooks takes the
 * chosen second level category. getBookDetails takes only the book id. Banners come from
 * getSelectedBanners for book city modules and from getTopicsBanner for multi-book topics; they
 * use different parameter classes.
 */
public interface BookCityService {
    /**
     * 获取分类名称
     */
    @f(a = "app/appbook/huoqujingxuanfenlei")
    e_2<BaseResult<List<SelectedCategoryBean>>> getAllCategories(@t(a = "site") String site);

    /**
     * 查询二级分类书籍列表
     *
     * @param sub 二级分类
     */
    @f(a = "app/appbook/huoqufenleiliebiao")
    e_2<BaseResult<List<BookInfo>>> getSubCategoryBooks(@Obj @t(a = "placeholder") SelectedCategoryReq sub);

    /**
     * 查询二级分类
     */
    @f(a = "app/appbook/huoqujingxuanfenleitab")
    e_2<BaseResult<CategoryBean>> getSubCategories(@t(a = "category_id_1") String category_id_1);

    /**
     * 查询书籍详情
     *
     * @param id 书id
     */
    @f(a = "app/book/details")
    e_2<BaseResult<BookDetailsBean>> getBookDetails(@t(a = "book_id") String id);


    /**
     * 查询排行
     */
    @f(a = "app/book/xiaoshuopaihang")
    e_2<BaseResult<List<BookInfo>>> getRankingList(@Obj @t(a = "placeholder") BookListReqParams params);

    /**
     * 查询精选推荐
     */
    @f(a = "app/appbook/shuchengyeJingxuan")
    e_2<BaseResult<List<SelectedBean>>> getSelectedInfos(@Obj @t(a = "placeholder") PageRequestParams params);

    /**
     * 查询男频推荐
     */
    @f(a = "app/appbook/shuchengyenanpin")
    e_2<BaseResult<List<SelectedBean>>> getMaleSelectedInfos();

    /**
     * 查询女频推荐
     */
    @f(a = "app/appbook/shuchengyenvpin")
    e_2<BaseResult<List<SelectedBean>>> getFemaleSelectedInfos();

    /**
     * 查询单本书籍模块的更多书籍
     */
    @f(a = "app/appbook/huoqudanbenshujimore")
    e_2<BaseResult<List<BookInfo>>> getNewBookOrAttractBooks(@Obj @t(a = "placeholder") PageRequestParams params);

    /**
     * 查询单本书籍模块
     */
    @f(a = "app/appbook/huoqudanbenshujibypage")
    e_2<BaseResult<List<SelectedBean>>> getSelectedItem(@Obj @t(a = "placeholder") SelectedRequestParams params);

    /**
     * 查询小说分集配置
     */
    @f(a = "app/appduobenshujipeizhi/one")
    e_2<BaseResult<BookSet>> getBookSet(@Obj @t(a = "placeholder") BookSetRequestParams params);

    /**
     * 查询轮播图
     */
    @f(a = "app/appbook/huoquLunbotu")
    e_2<BaseResult<List<SelectedBannerBean>>> getSelectedBanners(@Obj @t(a = "placeholder") SelectedRequestParams params);

    /**
     * 查询男频人气专区
     */
    @f(a = "app/appbook/huoqunanpinrenqizhuanqubypage")
    e_2<BaseResult<List<SelectedBean>>> getMaleRenqi(@Obj @t(a = "placeholder") SelectedRequestParams params);

    /**
     * 查询女频人气专区
     */
    @f(a = "app/appbook/huoqunvpinrenqizhuanqubypage")
    e_2<BaseResult<List<SelectedBean>>> getFemaleRenqi(@Obj @t(a = "placeholder") SelectedRequestParams params);

    /**
     * 查询多本书籍专题
     */
    @f(a = "app/appbook/huoquduobenshujibypage")
    e_2<BaseResult<List<SelectedBean>>> getTopics(@Obj @t(a = "placeholder") SelectedRequestParams params);

    /**
     * 查询多本书籍专题轮播图
     */
    @f(a = "app/apphuodong/lists")
    e_2<BaseResult<List<BannerItem>>> getTopicsBanner(@Obj @t(a = "placeholder") TopicBannerParams params);

    /**
     * 查询热门标签
     */
    @f(a = "app/appbook/huoquremenbiaoqianbypage")
    e_2<BaseResult<List<SelectedBean>>> getHotLabel(@Obj @t(a = "placeholder") SelectedRequestParams params);


    /**
     * 男频分类切换
     */
    @f(a = "app/appbook/huoqunanpinhuanfenleibypage")
    e_2<BaseResult<List<SelectedBean>>> getMaleSwitchCategory();

    /**
     * 女频分类切换
     */
    @f(a = "app/appbook/huoqunvpinhuanfenleibypage")
    e_2<BaseResult<List<SelectedBean>>> getFemaleSwitchCategory();

    /**
     * 查询分类和书籍接口
     */
    @f(a = "/app/book/lists")
    e_2<BaseResult<List<BookInfo>>> doSearch(@Obj @t(a = "placeholder") SearchRequestParams params);

    /**
     * 查询精选模块--完结精典
     */
    @f(a = "app/appbook/huoqujingdianwanjiebypage")
    e_2<BaseResult<List<SelectedBean>>> getMaleOrFemaleSelectFinished(@Obj @t(a = "placeholder") PageRequestParams params, @t(a = "site") String site);

    /**
     * 查询万人之选模块
     */
    @f(a = "app/appbook/huoquwanrenzhixuanbypage")
    e_2<BaseResult<List<SelectedBean>>> getWanRenZhiXuanSelectedInfos(@Obj @t(a = "placeholder") PageRequestParams params);

}
