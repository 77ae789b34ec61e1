/*
 * Declares the Retrofit endpoints behind the shelf screen: the pinned top data, the shelf book
 * list, the recently read list, and deletion of recent entries. The three list calls share one
 * ShelfRequestParams object for paging and filters, plus a __flush_cache query value passed
 * through as given. Retrofit leaves out a query whose value is null, so a null flush argument
 * sends no __flush_cache at all. The list calls return BaseResult-wrapped Observables, while
 * deletion returns the raw body.
 */
package com.renmelio.books.fastread.doudou.module.book.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ShelfRequestParams;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public interface ShelfService {
    /**
     * Returns ShelfTopData rather than a list, so the top section is parsed separately from the
     * book list below.
     */
    @GET("app/bookcase/liststop")
    public Observable<BaseResult<ShelfTopData>> getShelfBookTop(@Obj @Query("placeholder") ShelfRequestParams param,
                                                             @Query("__flush_cache") String flash_cache);

    @GET("app/bookcase/lists")
    public Observable<BaseResult<List<BookInfo>>> getShelfBookList(@Obj @Query("placeholder") ShelfRequestParams param,
                                                                @Query("__flush_cache") String __flush_cache);


    @GET("app/userread/lists")
    public Observable<BaseResult<List<RecentBookInfo>>> getRecentInfos(@Obj @Query("placeholder") ShelfRequestParams param,
                                                                    @Query("__flush_cache") String __flush_cache);

    /**
     * The ids go as a single book_ids form field, so several ids must be joined into one string by
     * the caller.
     */
    @FormUrlEncoded
    @POST("app/userread/del")
    public Observable<ResponseBody> deleteRecentBook(@Field("book_ids") String bookIds);


}
