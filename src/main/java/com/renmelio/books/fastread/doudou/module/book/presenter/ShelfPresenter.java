/*
 * Drives the shelf screen. It asks ShelfModel for the top section and the shelf book list, checks
 * that the view is still attached, and pushes the results to ShelfView. Book lists from the
 * network are merged with the cached copy so each book's is_updated flag survives, and
 * chapter_count values are stored through SettingManager. mShelfTopInfo and mBookInfos remember
 * what has loaded so far, which decides whether an error screen is shown. detachView cancels
 * outstanding requests before the base class detaches.
 */
package com.renmelio.books.fastread.doudou.module.book.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfGoodBook;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.book.bean.WrapBookInfos;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ShelfRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.subjects.Subject;

public class ShelfPresenter extends LifecyclePresenter<ShelfView> {
    ShelfModel mShelfModel = new ShelfModel();
    ShelfTopData mShelfTopInfo;
    List<BookInfo> mBookInfos;

    public ShelfPresenter(Subject<Integer> viewAttachSubject) {
        super(viewAttachSubject);
    }

    /**
     * Starts both requests without waiting for either. Each answer dismisses loading, so the
     * spinner goes away on whichever comes first.
     */
    public void getContentInfo(boolean show) {
        if (show) {
            mMvpView.showLoading(null);
        }

        getShelfTopInfo();
        getShelfBooks();
    }

    public void getShelfBooks() {
        final String shelfKey = SettingManager.getShelfBookKey();

        mShelfModel.getShelfBookList(shelfKey, new INetCommCallback<WrapBookInfos>() {
            @Override
            public void onResponse(WrapBookInfos obj) {
                if(!isViewAttached()) {
                    return;
                }

                // Recorded before the isFromNet split so showErr sees a list from either source.
                mBookInfos = obj.bookInfos;
                mMvpView.dismissLoading();

                if(!obj.isFromNet) {
                    mMvpView.showShelfBookInfos(obj.bookInfos, false);
                    return;
                }

                // The cache is read again instead of reusing the first callback's list, because
                // that callback happens only when the cache was non-empty. This read still holds
                // the previous network result, since the new list is written only at the end.
                Type type = new TypeToken<ArrayList<BookInfo>>() {
                }.getType();
                List<BookInfo> oldList = (List<BookInfo>) DiskLruCacheUtils.get(SettingManager.getShelfBookKey(), type);
                List<BookInfo> newList = obj.bookInfos;

                // For each old book, a new book with the same book_id is marked updated when its
                // last_chapter_time differs; otherwise it inherits the old flag. Example: old A
                // has time "t1" and is_updated false, new A has "t2", so new A becomes true; had
                // it kept "t1" it would stay false. Books only in the new list keep what the
                // server sent.
                if (!Utils.isEmptyList(newList) && !Utils.isEmptyList(oldList)) {
                    for (int i = 0; i < oldList.size(); i++) {
                        String oldBookId = oldList.get(i).book_id;
                        String oldBookTime = oldList.get(i).last_chapter_time;
                        boolean is_updated = oldList.get(i).is_updated; // 当前更新状态

                        for (int j = 0; j < newList.size(); j++) {
                            if (newList.get(j).book_id.equals(oldBookId)) {
                                if (!TextUtils.equals(newList.get(j).last_chapter_time, oldBookTime)) {
                                    newList.get(j).is_updated = true;
                                } else {
                                    newList.get(j).is_updated = is_updated;
                                }
                            }
                        }

                    }
                }

                mMvpView.showShelfBookInfos(newList, true);
                for (BookInfo book : newList) {
                    // chapter_count must parse as a decimal integer, since Integer.parseInt throws
                    // otherwise.
                    SettingManager.getInstance().saveBookChapterCount(book.book_id, Integer.parseInt(book.chapter_count));
                }

                // Saving the merged list makes it, with its is_updated flags, the baseline for the
                // next comparison.
                DiskLruCacheUtils.put(shelfKey, newList);
            }

            @Override
            public void onError(int errCode, String msg) {
                if(!isViewAttached()) {
                    return;
                }
                mMvpView.dismissLoading();
                showErr();
            }
        });
    }

    /**
     * Overwrites the cached list that getShelfBooks shows first and compares against on the next
     * network load.
     */
    public void saveNewShelfBooks(List<BookInfo> bookInfoList) {
        DiskLruCacheUtils.put(SettingManager.getShelfBookKey(), bookInfoList);
    }

    public void getShelfTopInfo() {
        ShelfRequestParams params = new ShelfRequestParams();
        params.get_intro_info="1";
        mShelfModel.getRecentTopInfos(params, new INetCommCallback<BaseResult<ShelfTopData>>() {
            @Override
            public void onResponse(BaseResult<ShelfTopData> obj) {
                if(!isViewAttached()) {
                    return;
                }

                // Chapter counts from both lists are stored before display. When data is null this
                // step is skipped, yet null is still stored in mShelfTopInfo and passed to
                // showContent.
                if(obj.result.data != null) {
                    if(obj.result.data.bianji_haoshu != null) {
                        for(ShelfGoodBook book : obj.result.data.bianji_haoshu) {
                            SettingManager.getInstance().saveBookChapterCount(book.book_id, Integer.parseInt(book.chapter_count));
                        }
                    }

                    if(obj.result.data.zuijin_yuedu != null) {
                        for(RecentBookInfo book : obj.result.data.zuijin_yuedu) {
                            SettingManager.getInstance().saveBookChapterCount(book.book_id, Integer.parseInt(book.chapter_count));
                        }
                    }
                }

                mShelfTopInfo = obj.result.data;
                mMvpView.dismissLoading();
                mMvpView.showContent(obj.result.data);
            }

            @Override
            public void onError(int errCode, String msg) {
                if(!isViewAttached()) {
                    return;
                }

                mMvpView.dismissLoading();
                showErr();
            }
        });
    }

    /**
     * The error screen appears only when neither the top data nor the book list has loaded. If
     * either succeeded, the other's failure stays silent.
     */
    private void showErr() {
        if(mShelfTopInfo == null && Utils.isEmptyList(mBookInfos)) {
            mMvpView.showError(-1, "no net");
        }
    }

    /**
     * Sets get_intro_info on the caller's own params object. Unlike the shelf loaders, errors go
     * straight to showError with the model's code and message.
     */
    public void getRecentInfos(ShelfRequestParams params) {
        params.get_intro_info="1";
        mShelfModel.getRecentInfos(params, new INetCommCallback<BaseResult<List<RecentBookInfo>>>() {
            @Override
            public void onResponse(BaseResult<List<RecentBookInfo>> obj) {
                if(!isViewAttached()) {
                    return;
                }

                mMvpView.dismissLoading();
                mMvpView.showNewRecentBookInfos(obj);
            }

            @Override
            public void onError(int code, String msg) {
                if(!isViewAttached()) {
                    return;
                }

                mMvpView.dismissLoading();
                mMvpView.showError(code, msg);
            }
        });
    }

    public void deleteRecentBook(String book_id) {
        mShelfModel.deleteRecentBook(book_id, new INetCommCallback<List<String>>() {
            @Override
            public void onResponse(List<String> obj) {
                // onResponse does not check isViewAttached. ShelfEvent(4) carries the returned
                // list to EventBus subscribers.
                ToastUtil.showMessage(Xutils.getContext(), "删除成功");
                ShelfEvent shelfEvent = new ShelfEvent(4);
                shelfEvent.obj = obj;
                EventBus.getDefault().post(shelfEvent);
            }

            @Override
            public void onError(int code, String msg) {
                // The toast is shown even after detach; only dismissLoading needs the view.
                ToastUtil.showMessage(Xutils.getContext(), "删除失败");
                if (isViewAttached()) {
                    mMvpView.dismissLoading();
                }
            }
        });
    }

    @Override
    public void detachView() {
        // Cancelling first disposes in-flight requests so their observers stop calling back before
        // super.detachView detaches the view.
        mShelfModel.cancel();
        super.detachView();
    }
}
