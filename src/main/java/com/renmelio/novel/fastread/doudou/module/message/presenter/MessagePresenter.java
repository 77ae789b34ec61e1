/*
 * Pages through the current user's stored messages for a MessageView, starting at the highest page
 * index and moving down by one page per loadMore. Page counts come from MessageRepository, and
 * each page is queried on a ThreadPoolUtil worker. Results are posted back to the main thread,
 * where they are dropped if the view has detached. currentPage and pageCount are shared between
 * the UI calls and the posted callback.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.util.ThreadPoolUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.List;

import io.reactivex.subjects.Subject;

public class MessagePresenter extends LifecyclePresenter<MessageView> {

    /**
     * Tied to the main looper, so view callbacks run on the UI thread even though the query runs
     * on a worker.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    MessageRepository repository = new MessageRepository();
    /**
     * Number of 20-item pages in the store, taken from the last loadPageCount call; it is 0 when
     * the store is empty.
     */
    int pageCount;
    int currentPage;

    public MessagePresenter(Subject<Integer> eventBus) {
        super(eventBus);
        // The count query runs synchronously on the thread that builds the presenter.
        loadPageCount();
        // Paging starts at the last page and walks back towards page 0
        currentPage = pageCount - 1;
    }

    public int loadPageCount() {
        pageCount = repository.getPageCount();
        return pageCount;
    }

    public void refresh() {
        // Resets to the highest page index before loading, so a refresh always restarts from that
        // page.
        currentPage = pageCount - 1;
        loadPage(currentPage);
    }

    /**
     * First load: counts the stored pages again and shows the newest one.
     */
    public void getMessages() {
        loadPageCount();
        refresh();
    }

    /**
     * Pull to refresh: the next older page.
     */
    public void loadMore() {
        loadPreviousPage();
    }

    /**
     * After an account switch: the page count of the new user's table.
     */
    public void reset() {
        loadPageCount();
        currentPage = pageCount - 1;
    }

    private void loadPage(final int page) {
        // The database read happens off the main thread; only the view updates are posted back
        // through handler.
        ThreadPoolUtil.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> messageBeans = repository.loadPage(page);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have detached while the query ran, so the result is
                        // discarded instead of touching mMvpView.
                        if (!isViewAttached()) {
                            return;
                        }
                        mMvpView.dismissLoading();
                        if (!Utils.isEmptyList(messageBeans)) {
                            mMvpView.showContent(messageBeans);
                        } else {
                            // An empty result counts as an error only on the first page loaded. An
                            // empty older page just leaves the list as it is.
                            if (currentPage == pageCount - 1) {
                                mMvpView.showError(-1, "no data");
                            }
                        }
                    }
                });
            }
        });
    }

    public void loadPreviousPage() {
        // Page 0 is the last page to load; below it the view is told there is nothing more.
        if (currentPage <= 0) {
            mMvpView.showNoMoreData();
            return;
        }
        currentPage--;
        loadPage(currentPage);
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
