/*
 * Retrofit endpoints for the download module. The book list and chapter list come back as
 * Observables, chapter content as a raw-body Call, and download_make is a form-encoded POST.
 */
package com.renmelio.download.fastread.doudou.module.download.retrofit;

import okhttp3.ResponseBody;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;
import com.renmelio.download.fastread.doudou.module.download.bean.DownLoadChapterBean;
import com.renmelio.download.fastread.doudou.module.download.bean.DownloadRequestParams;
import com.renmelio.download.fastread.doudou.module.download.bean.MakeMoneyBean;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface DownloadChapterService {
    @GET("app/chapter/download_book")
    io.reactivex.Observable<BaseResult<List<SimpleBookInfo>>> getDownloadBookInfo();

    @GET("app/chapter/download_chapter")
    io.reactivex.Observable<BaseResult<List<DownLoadChapterBean>>> getDownloadChapter(@Query("book_id") String id);

    /**
     * Returns a Call rather than an Observable, so the caller executes it and parses the raw body
     * itself.
     */
    @GET("app/chapter/download_content")
    Call<ResponseBody> downChapterContent(@Obj @Query("placeholder") DownloadRequestParams requestParams);

    /**
     * chapter_ids is sent as one string field, in whatever format the caller builds.
     */
    @POST("app/chapter/download_make")
    @FormUrlEncoded
    io.reactivex.Observable<BaseResult<MakeMoneyBean>> downloadMake(@Field("book_id") String bookId, @Field("chapter_ids") String chapterId);
}
