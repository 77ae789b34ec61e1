/*
 * Fetches chapter and book data and publishes shelf changes. Chapter list and content requests go
 * through BookModel. Similar books, shake picks, shelf add and remove, simple chapter info and
 * update subscriptions call BookService directly. View results reach whichever ContentView or
 * IChapterView the setters installed, and every view call is guarded by a null check, so any view
 * may be left unset. Shelf outcomes are not sent to a view; they are posted as ShelfEvent codes on
 * the default EventBus. detachView nulls the views first, so view replies that land later are
 * ignored, then cancels the model, disposes tracked subscriptions and cancels tracked calls.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;
import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.DeleteBookBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ShakeBean;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookPageParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BookPresenter extends LifecyclePresenter {

    /**
     * Created along with the presenter, so chapter requests can go out as soon as it exists.
     */
    BookModel mBookModel = new BookModel();
    ContentView<BaseResult<List<ChapterBean>>> mChapterListView;
    IChapterView mChapterView;
    ContentView<BaseResult<List<BookInfo>>> mBookLikeListView;
    ContentView<BaseResult<List<BookInfo>>> mShakeBookListView;
    List<Disposable> mDisposables = new ArrayList<>();

    List<Call> mCalls = new ArrayList<>();
    BookService mBookService;

    /**
     * The service is created eagerly here, so the direct BookService methods need no null check.
     */
    public BookPresenter(Subject<Integer> mObservable) {
        super(mObservable);
        mBookService = RetrofitHelper.getInstance().createService(BookService.class);
    }

    public void setChapterListView(ContentView<BaseResult<List<ChapterBean>>> chapterListView) {
        mChapterListView = chapterListView;
    }

    public void setChapterView(IChapterView chapterView) {
        mChapterView = chapterView;
    }

    public void setBookLikeListView(ContentView<BaseResult<List<BookInfo>>> bookLikeListView) {
        mBookLikeListView = bookLikeListView;
    }

    public void setShakeBookListView(ContentView<BaseResult<List<BookInfo>>> shakeBookListView) {
        mShakeBookListView = shakeBookListView;
    }

    /**
     * Relays BookModel's chapter page to mChapterListView, hiding its loading state before showing
     * content or an error. Nothing happens if no list view is set.
     */
    public void getChapterList(BookPageParams pageParams) {

        mBookModel.getChapterList(pageParams, new INetCommCallback<BaseResult<List<ChapterBean>>>() {
            @Override
            public void onResponse(BaseResult<List<ChapterBean>> baseResult) {
                if (mChapterListView != null) {
                    mChapterListView.dismissLoading();
                    mChapterListView.showContent(baseResult);
                }
            }

            @Override
            public void onError(int retCode, String message) {
                if (mChapterListView != null) {
                    mChapterListView.dismissLoading();
                    mChapterListView.showError(retCode, message);
                }
            }
        });
    }

    /**
     * Follows the same pattern for one chapter's content via mChapterView. A duplicate request for
     * a pending content_id gets no callback, so the view's loading state is left as it was.
     */
    public void getChapterContent(ChapterRequestParams chapterParams) {

        mBookModel.getChapterContent(chapterParams, new INetCommCallback<BaseResult<ChapterBean>>() {
            @Override
            public void onResponse(BaseResult<ChapterBean> baseResult) {
                if (mChapterView != null) {
                    mChapterView.dismissLoading();
                    mChapterView.showContent(baseResult);
                }
            }

            @Override
            public void onError(int retCode, String message) {
                if (mChapterView != null) {
                    mChapterView.dismissLoading();
                    mChapterView.showError(retCode, message);
                }
            }
        });
    }

    /**
     * Fetches summary info for one chapter. With a chapter view attached, the info is shown;
     * otherwise it is cached in SettingManager, keyed by book and numeric order.
     */
    public void getSimpleChapterInfo(final String book_id, final String order) {
        mBookService.getSimpleChapterInfo(book_id, order)
                .compose(this.<BaseResult<SimpleChapterBean>>asyncRequest())
                .subscribe(new BaseObserver<SimpleChapterBean>() {
                    @Override
                    public void onResponse(BaseResult<SimpleChapterBean> baseResult, SimpleChapterBean simpleChapterBean, Disposable disposable) {
                        if (mChapterView != null) {
                            mChapterView.dismissLoading();
                            mChapterView.showSimpleChapterInfo(simpleChapterBean);
                        } else {
                            // A non-empty order must be a decimal integer string, since
                            // Integer.parseInt throws on anything else; for example, "12" is
                            // stored under 12. An empty order skips the cache.
                            if (!TextUtils.isEmpty(order)) {
                                SettingManager.getInstance().saveSimpleChapterInfo(book_id, Integer.parseInt(order), simpleChapterBean);
                            }
                        }
                        // The observer's Disposable is added to mDisposables so that detachView
                        // disposes it.
                        mDisposables.add(mDisposable);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        mDisposables.add(mDisposable);
                    }
                });
    }

    @Override
    public void detachView() {
        // Views are dropped before anything is cancelled, so a callback still running finds null
        // and skips the UI.
        mChapterView = null;
        mChapterListView = null;
        mBookLikeListView = null;
        mShakeBookListView = null;
        // Cancelling the model disposes its chapter requests and frees any content ids it still
        // had pending.
        mBookModel.cancel();
        Utils.dispose(mDisposables);
        Utils.cancelCall(mCalls);
        super.detachView();
    }

    /**
     * Adds a book to the shelf and reports the outcome through ShelfEvent. It posts code 10 when
     * offline, on error, or when the BookInfo is null, and code 9 carrying the book in obj when a
     * BookInfo arrives.
     */
    public void joinBookShelf(String bookId) {
        if(!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            ShelfEvent shelfEvent = new ShelfEvent(10);
            EventBus.getDefault().post(shelfEvent);
            return;
        }
        mBookService.joinBookShelf(bookId).compose(this.<BaseResult<BookInfo>>asyncRequest())
                .subscribe(new BaseObserver<BookInfo>() {
                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        // A disposed subscription posts no event.
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        mDisposables.add(mDisposable);
                        ShelfEvent shelfEvent = new ShelfEvent(10);
                        EventBus.getDefault().post(shelfEvent);
                    }

                    @Override
                    public void onResponse(BaseResult<BookInfo> baseResult, BookInfo bookInfo, Disposable d) {
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        mDisposables.add(d);
                        // A BaseResult that fails isNotNull posts nothing at all, neither 9 nor
                        // 10.
                        if (BaseResult.isNotNull(baseResult)) {
                            if(bookInfo == null) {
                                ShelfEvent shelfEvent = new ShelfEvent(10);
                                EventBus.getDefault().post(shelfEvent);
                            } else {
                                ShelfEvent shelfEvent = new ShelfEvent(9);
                                shelfEvent.obj = bookInfo;
                                EventBus.getDefault().post(shelfEvent);
                            }
                        }
                    }
                });
    }

    /**
     * Removes a book from the shelf. It posts 12 when offline, on error, or when the reply has no
     * book ids, and otherwise posts 11 with the removed ids in obj.
     */
    public void delFromBookShelf(String bookId) {
        if(!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            ShelfEvent shelfEvent = new ShelfEvent(12);
            EventBus.getDefault().post(shelfEvent);
            return;
        }
        mBookService.delFromBookShelf(bookId).compose(this.<BaseResult<DeleteBookBean>>asyncRequest())
                .subscribe(new BaseObserver<DeleteBookBean>() {
                    @Override
                    public void onResponse(BaseResult<DeleteBookBean> baseResult, DeleteBookBean deleteBookBean, Disposable d) {
                        // A non-null bean with an empty book_ids list still posts 12.
                        if (deleteBookBean == null || Utils.isEmptyList(deleteBookBean.book_ids)) {
                            ShelfEvent shelfEvent = new ShelfEvent(12);
                            EventBus.getDefault().post(shelfEvent);
                            return;
                        }
                        ShelfEvent shelfEvent = new ShelfEvent(11);
                        shelfEvent.obj = deleteBookBean.book_ids;
                        EventBus.getDefault().post(shelfEvent);
                    }


                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        ShelfEvent shelfEvent = new ShelfEvent(12);
                        EventBus.getDefault().post(shelfEvent);
                    }
                });
    }

    /**
     * Loads similar books into mBookLikeListView. Errors are not shown to that view; only the
     * subscription is tracked.
     */
    public void getBookLike(String bookId) {
        mBookService.getBookLike(bookId).compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable d) {
                        if (mBookLikeListView != null) {
                            mBookLikeListView.dismissLoading();
                            mBookLikeListView.showContent(baseResult);
                        }
                        mDisposables.add(mDisposable);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        mDisposables.add(mDisposable);
                    }
                });
    }

    /**
     * Loads shake picks. If offline while a shake view is attached, the view shows -1 and "no net"
     * and no request is made; if offline with no view attached, the request is still sent.
     */
    public void getShakeBook(String gender, String type) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mShakeBookListView != null) {
            mShakeBookListView.showError(-1, "no net");
            return;
        }
        mBookService.getShakeBook(type, gender).compose(this.<BaseResult<List<BookInfo>>>asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> bookInfos, Disposable d) {
                        if (mShakeBookListView != null) {
                            mShakeBookListView.dismissLoading();
                            mShakeBookListView.showContent(baseResult);
                        }
                        mDisposables.add(mDisposable);
                    }

                    @Override
                    public void onError(int retCode, String message) {
                        super.onError(retCode, message);
                        if(mDisposable.isDisposed()) {
                            return;
                        }
                        mDisposables.add(mDisposable);
                    }
                });
    }

    /**
     * The caller's observer receives the result directly, after the presenter's asyncRequest
     * transformer, so this presenter does not track that subscription.
     */
    public void queryUpdateBook(String bookId, BaseObserver<ShakeBean> observer) {
        mBookService.queryUpdateBook(bookId).compose(this.<BaseResult<ShakeBean>>asyncRequest()).subscribe(observer);
    }

    /**
     * Enqueued through Retrofit, so the callback runs asynchronously. The Call is not stored in
     * mCalls, so detachView does not cancel it.
     */
    public void addBookUpdate(String bookId, Callback<ResponseBody> callback) {
        mBookService.addBookUpdate(bookId).enqueue(callback);
    }

    /**
     * Same pattern as addBookUpdate: enqueued through Retrofit, and not cancelled by detachView.
     */
    public void delBookUpdate(String bookId, Callback<ResponseBody> callback) {
        mBookService.delBookUpdate(bookId).enqueue(callback);
    }


}
