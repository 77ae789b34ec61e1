/*
 * Declares the Retrofit HTTP endpoints for book data: shake recommendations, similar books, the
 * chapter catalogue, chapter content and share info, adding to and removing from the shelf, upload
 * of reading actions, and update-notice subscriptions. Methods that return Observable wrap the
 * payload in BaseResult, and with Retrofit's RxJava adapter the request is sent on subscribe.
 * Methods that return Call send nothing until the caller executes or enqueues them. Several
 * methods take a whole request object marked @Obj under a query named placeholder instead of
 * separate query values.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.DeleteBookBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ShakeBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

/**
 * Method paths are relative, so each request goes to the base URL of the Retrofit instance that
 * creates this interface.
 */
public interface BookService {


    /**
     * 摇一摇
     */
    @GET("app/morebook/applists")
    Observable<BaseResult<List<BookInfo>>> getShakeBook(@Query("type_name") String typeName,
                                                     @Query("sex") String sex);


    /**
     * Form-encoded POST in which each map entry becomes one form field, so the caller's map fully
     * defines the comment body.
     */
    @FormUrlEncoded
    @POST("yd/comment/add")
    Call<ResponseBody> submit(@FieldMap Map<String, String> params);

    @GET("app/book/like")
    public Observable<BaseResult<List<BookInfo>>> getBookLike(@Query("category_id_1") String typeId);

    @GET("app/chapter/allchapters")
    public Observable<BaseResult<List<SimpleChapterBean>>> getAllSimpleChapters(@Query("book_id") String bookId);


    @GET("app/chapter/contentinfo")
    public Observable<BaseResult<SimpleChapterBean>> getSimpleChapterInfo(@Query("book_id") String bookId, @Query("order") String order);

    /**
     * The chapter to fetch is described entirely by the fields of the ChapterRequestParams object.
     */
    @GET("app/chapter/content")
    public Observable<BaseResult<ChapterBean>> getChapterContent(@Obj @Query("placeholder") ChapterRequestParams params);


    /**
     * The paging object is sent together with a separate get_user_is_buy query value, which is
     * passed through unchanged.
     */
    @GET("app/chapter/lists")
    public Observable<BaseResult<List<ChapterBean>>> getChapterList(@Obj @Query("placeholder") BookPageParams param,
                                                                 @Query("get_user_is_buy") String get_user_is_buy);

    @GET("app/chapter/shareinfo")
    public Observable<BaseResult<ShareBean>> getChapterShareInfo(@Obj @Query("placeholder") ChapterRequestParams param);


    /**
     * The argument is sent as one book_id query value, so several ids must be joined by the caller
     * into that single string.
     */
    @GET("app/bookcase/del")
    Observable<BaseResult<DeleteBookBean>> delFromBookShelf(@Query("book_id") String bookIds);


    @GET("app/bookcase/add")
    Observable<BaseResult<BookInfo>> joinBookShelf(@Query("book_id") String bookIds);

    /**
     * All four reading-action values go as string form fields, so numbers must be converted before
     * the call.
     */
    @FormUrlEncoded
    @POST("app/userreadaction/add")
    Call<ResponseBody> upLoadUserReadaction(@Field("book_id") String bookId, @Field("content_id") String content_id,
                                  @Field("page_num") String page_num, @Field("read_consume_time") String read_consume_time);

    @FormUrlEncoded
    @POST("app/userbooknotice/add")
    public Call<ResponseBody> addBookUpdate(@Field("book_id") String bookId);


    @FormUrlEncoded
    @POST("app/userbooknotice/del")
    public Call<ResponseBody> delBookUpdate(@Field("book_id") String bookId);

    @GET("app/userbooknotice/one")
    public Observable<BaseResult<ShakeBean>> queryUpdateBook(@Query("book_id") String bookId);


    /**
     * GET that returns a raw Call, so the read report is only sent once the caller executes or
     * enqueues it.
     */
    @GET("app/chapter/adduserread")
    public Call<ResponseBody> notifyServerReadedChapter(@Obj @Query("placeholder") ChapterRequestParams param);

}
