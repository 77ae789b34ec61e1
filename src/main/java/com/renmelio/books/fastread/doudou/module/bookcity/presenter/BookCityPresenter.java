/*
 * Fetches the book-city screens' data (featured lists, banners, categories, topics, search
 * results, rankings, book sets and book details) through one Retrofit service and hands each
 * result to whoever asked for it. Each public method follows the same path: check connectivity,
 * send one request through the asyncRequest() transformer from LifecyclePresenter, then route the
 * reply in a BaseObserver. Replies go to one of two kinds of receiver: views held in fields and
 * set beforehand through the setters, or an INetCommCallback passed with the call. Several methods
 * share one view field, so the latest reply to arrive is what that view shows. After detachView
 * clears the fields, replies for view-based methods are dropped by their null checks.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.presenter;

import com.renmelio.books.fastread.doudou.module.book.bean.BannerItem;
import com.renmelio.books.fastread.doudou.module.book.bean.CategoryBean;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.BookListReqParams;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.SearchRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookSet;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.ItemRefreshBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBannerBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.SelectedCategoryBean;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.WrapBookInfo;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.BookCityService;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.BookSetRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedCategoryReq;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.SelectedRequestParams;
import com.renmelio.books.fastread.doudou.module.bookcity.retrofit.TopicBannerParams;
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BookCityUtils;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.List;

/**
 * Presenter shared by the book-city screens; it keeps one view field per kind of payload and ties
 * request lifetimes to the Subject given to its base class.
 */
public class BookCityPresenter extends LifecyclePresenter {

    /**
     * Receiver for getBookDetails; no other method writes to it.
     */
    ContentView<BaseResult<BookDetailsBean>> mBookDetailsView;
    /**
     * Shared by getCategoryBooks, doSearch and getRankingList, so whichever of those replies last
     * decides what this view shows.
     */
    ContentView<BaseResult<List<BookInfo>>> mBookView;
    /**
     * Receiver for getAllCategories only.
     */
    ContentView<BaseResult<List<SelectedCategoryBean>>> mCategoryView;
    /**
     * Shared by the male and female selected lists, the finished-books list and the topics list;
     * any of them can overwrite another's content.
     */
    ContentView<BaseResult<List<SelectedBean>>> mMvpView;
    /**
     * Has two separate channels: showContent/showError for the main selected list and
     * showBottomContent/showBottomError for the bottom list.
     */
    ISelectedView mSelectedView;

    /**
     * Created once, while the presenter is being constructed, from the RetrofitHelper singleton;
     * every request in this class goes through this one service instance.
     */
    BookCityService mBookCityService = RetrofitHelper.getInstance().createService(BookCityService.class);

    /**
     * The parameter is a raw ContentView stored into a typed field, so the compiler does not check
     * it; the view passed in must accept BaseResult<List<BookInfo>> or showContent fails later at
     * run time.
     */
    public void setBookView(ContentView bookView) {
        mBookView = bookView;
    }

    /**
     * Raw ContentView again; the view must accept BaseResult<BookDetailsBean>.
     */
    public void setBookDetailsView(ContentView bookDetailsView) {
        mBookDetailsView = bookDetailsView;
    }

    /**
     * The Subject goes to LifecyclePresenter, which supplies the asyncRequest() transformer that
     * every request here composes.
     */
    public BookCityPresenter(io.reactivex.subjects.Subject<Integer> subject) {
        super(subject);
    }

    /**
     * Holds the view that getSelectedInfos and getBottomContents report to.
     */
    public void setSelectedView(ISelectedView selectedView) {
        mSelectedView = selectedView;
    }

    /**
     * Raw ContentView; it must accept BaseResult<List<SelectedBean>>, because every method that
     * reports to mMvpView passes that type.
     */
    public void setMvpView(ContentView mvpView) {
        mMvpView = mvpView;
    }

    /**
     * Raw ContentView; it must accept BaseResult<List<SelectedCategoryBean>>.
     */
    public void setCategoryView(ContentView categoryView) {
        mCategoryView = categoryView;
    }

    /**
     * Loads the main selected list for a page and shows the whole BaseResult on mSelectedView, not
     * just the unwrapped list.
     */
    public void getSelectedInfos(PageRequestParams params) {
        // The offline shortcut applies only when a view is attached; with mSelectedView null, the
        // request is still sent and its reply is dropped by the null checks below.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mSelectedView != null) {
            mSelectedView.showError(-1, "no net");
            return;
        }

        // The same chain appears in every method: a service call, then compose(asyncRequest()),
        // then a BaseObserver whose onResponse gets the BaseResult, the unwrapped data and the
        // Disposable.
        mBookCityService.getSelectedInfos(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> list, io.reactivex.disposables.Disposable requestInfo) {
                        // A null BaseResult shows nothing and raises no error, so the view simply
                        // stays in its current state.
                        if (mSelectedView != null && BaseResult.isNotNull(baseResult)) {
                            mSelectedView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The base observer's error handling runs first, then the view is told, in
                        // every method that overrides onError here.
                        super.onError(errorCode, errorMsg);
                        if (mSelectedView != null) {
                            mSelectedView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Fetches banner groups for the selected page and passes only the first group to the callback.
     */
    public void getSelectedBanners(SelectedRequestParams params, INetCommCallback<SelectedBannerBean> callback) {
        // Unlike most methods here, this check returns whenever the device is offline, even when
        // no callback is given.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null) {
                callback.onError(-1, "no net");
            }
            return;
        }
        mBookCityService.getSelectedBanners(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBannerBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBannerBean>> baseResult, List<SelectedBannerBean> orginBannerList, io.reactivex.disposables.Disposable requestInfo) {
                        // Both a null BaseResult and an empty list end here without calling the
                        // callback at all, so callers get neither onResponse nor onError in those
                        // cases.
                        if (callback != null && BaseResult.isNotNull(baseResult)) {
                            if (!Utils.isEmptyList(orginBannerList)) {
                                // Only element 0 is delivered; a reply with three banner groups
                                // still yields one SelectedBannerBean.
                                callback.onResponse(orginBannerList.get(0));
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Takes no paging parameters; the service call alone decides what comes back, and the reply
     * goes to the shared mMvpView.
     */
    public void getMaleSelectedInfos() {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mMvpView != null) {
            mMvpView.showError(-1, "no net");
            return;
        }
        mBookCityService.getMaleSelectedInfos()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mMvpView != null && BaseResult.isNotNull(baseResult)) {
                            mMvpView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mMvpView != null) {
                            mMvpView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Mirrors getMaleSelectedInfos with the female endpoint; both write to mMvpView, so calling
     * both shows whichever reply lands second.
     */
    public void getFemaleSelectedInfos() {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mMvpView != null) {
            mMvpView.showError(-1, "no net");
            return;
        }
        mBookCityService.getFemaleSelectedInfos()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mMvpView != null && BaseResult.isNotNull(baseResult)) {
                            mMvpView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mMvpView != null) {
                            mMvpView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads the paged bottom list through getWanRenZhiXuanSelectedInfos and reports on the bottom
     * channel, so the main list shown by getSelectedInfos is untouched.
     */
    public void getBottomContents(PageRequestParams params) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mSelectedView != null) {
            // Offline errors also go to the bottom channel, with the same -1 code used for offline
            // failures throughout this class.
            mSelectedView.showBottomError(-1, "no net");
            return;
        }
        mBookCityService.getWanRenZhiXuanSelectedInfos(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mSelectedView != null && BaseResult.isNotNull(baseResult)) {
                            mSelectedView.showBottomContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mSelectedView != null) {
                            mSelectedView.showBottomError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Refreshes one selected section: it builds a SelectedRequestParams from the section's type
     * and paging, and returns the first SelectedBean in the reply.
     */
    public void getSelectedItem(ItemRefreshBean itemRefreshBean, INetCommCallback<SelectedBean> callback) {
        // The offline shortcut needs a callback; without one the request still goes out and its
        // reply is dropped.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        // The section's own type (selectedItem.type) is used here, whereas getHotLabel and the
        // Renqi methods read itemRefreshBean.type.
        params.type_name = itemRefreshBean.selectedItem.type;
        // The page number always comes from BookCityUtils.updateItemPage, even when page_info is
        // null.
        params.page = BookCityUtils.updateItemPage(itemRefreshBean);
        if (itemRefreshBean.selectedItem.page_info != null) {
            // page_info.num is a String and must hold a decimal integer, or Integer.parseInt
            // throws NumberFormatException before any request is sent; "10" gives num 10.
            params.num = Integer.parseInt(itemRefreshBean.selectedItem.page_info.num);
        } else {
            // With no page_info the size falls back to 6, so a section without paging data asks
            // for six entries.
            params.num = 6;
        }

        mBookCityService.getSelectedItem(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedItems,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // There is no isNotNull check here; an empty or null list is turned into
                        // CODE_NO_DATA, so callers always hear back on either branch.
                        if (callback != null) {
                            if (Utils.isEmptyList(selectedItems)) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "nodata");
                            } else {
                                // Only the first SelectedBean is used; any further entries in the
                                // reply are ignored.
                                callback.onResponse(selectedItems.get(0));
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Fetches the male category switch block and hands its first entry to the callback; it needs
     * no parameters.
     */
    public void getMaleSwitchCategory(INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        mBookCityService.getMaleSwitchCategory()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedItems,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // The branch depends only on whether the list is empty; an empty reply
                        // becomes a CODE_NO_DATA error, not an empty success.
                        if (!Utils.isEmptyList(selectedItems)) {
                            if (callback != null) {
                                callback.onResponse(selectedItems.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Female counterpart of getMaleSwitchCategory, with the same empty-list handling.
     */
    public void getFemaleSwitchCategory(INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        mBookCityService.getFemaleSwitchCategory()
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> selectedItems,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (!Utils.isEmptyList(selectedItems)) {
                            if (callback != null) {
                                callback.onResponse(selectedItems.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Refreshes the hot-label section and returns the first SelectedBean; getHotSearch calls the
     * same endpoint with parameters the caller builds itself.
     */
    public void getHotLabel(ItemRefreshBean itemRefreshBean, INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        // type_name comes from the refresh bean's own type field, not from selectedItem.
        params.type_name = itemRefreshBean.type;
        // page and num are set only when page_info exists; otherwise they keep whatever
        // SelectedRequestParams starts with, and unlike getSelectedItem there is no fallback of 6.
        if (itemRefreshBean != null && itemRefreshBean.selectedItem.page_info != null) {
            params.page = BookCityUtils.updateItemPage(itemRefreshBean);
            // As in getSelectedItem, num must be an integer string for parseInt to succeed.
            params.num = Integer.parseInt(itemRefreshBean.selectedItem.page_info.num);
        }

        mBookCityService.getHotLabel(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> hotLabels,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // An empty list becomes CODE_NO_DATA with the message "no data", the same
                        // as in the switch-category methods.
                        if (!Utils.isEmptyList(hotLabels)) {
                            if (callback != null) {
                                callback.onResponse(hotLabels.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });

    }

    /**
     * Refreshes the male "Renqi" section: it builds params like getHotLabel, calls getMaleRenqi
     * and returns the first entry.
     */
    public void getMaleRenqi(ItemRefreshBean itemRefreshBean, INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        params.type_name = itemRefreshBean.type;
        // itemRefreshBean.selectedItem is dereferenced directly, so callers must supply a refresh
        // bean with selectedItem set.
        if (itemRefreshBean.selectedItem.page_info != null) {
            params.page = BookCityUtils.updateItemPage(itemRefreshBean);
            params.num = Integer.parseInt(itemRefreshBean.selectedItem.page_info.num);
        }

        mBookCityService.getMaleRenqi(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (!Utils.isEmptyList(items)) {
                            if (callback != null) {
                                callback.onResponse(items.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Female counterpart of getMaleRenqi, with the same parameter building and first-entry result.
     */
    public void getFemaleRenqi(ItemRefreshBean itemRefreshBean, INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        SelectedRequestParams params = new SelectedRequestParams();
        params.type_name = itemRefreshBean.type;
        // As in the male version, paging is copied only when page_info is present.
        if (itemRefreshBean.selectedItem.page_info != null) {
            params.page = BookCityUtils.updateItemPage(itemRefreshBean);
            params.num = Integer.parseInt(itemRefreshBean.selectedItem.page_info.num);
        }

        mBookCityService.getFemaleRenqi(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (!Utils.isEmptyList(items)) {
                            if (callback != null) {
                                callback.onResponse(items.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads the top-level category list, always with the fixed argument "0", and shows the whole
     * BaseResult on mCategoryView.
     */
    public void getAllCategories() {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mCategoryView != null) {
            mCategoryView.showError(-1, "no net");
            return;
        }
        mBookCityService.getAllCategories("0")
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedCategoryBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedCategoryBean>> baseResult, List<SelectedCategoryBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // A null BaseResult is ignored; only a non-null one reaches the view.
                        if (mCategoryView != null && BaseResult.isNotNull(baseResult)) {
                            if (mCategoryView != null) {
                                mCategoryView.showContent(baseResult);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mCategoryView != null) {
                            mCategoryView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads the sub-categories of categoryId and passes the unwrapped CategoryBean straight
     * through, with no emptiness check.
     */
    public void getSubCategories(String categoryId, INetCommCallback<CategoryBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }
        mBookCityService.getSubCategories(categoryId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<CategoryBean>() {
                    @Override
                    public void onResponse(BaseResult<CategoryBean> baseResult, CategoryBean data,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (callback != null) {
                            // Unlike the list methods, there is no CODE_NO_DATA branch here, so
                            // whatever data the observer unwraps reaches onResponse.
                            callback.onResponse(data);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads books for a sub-category through getSubCategoryBooks and shows them on the shared
     * mBookView.
     */
    public void getCategoryBooks(SelectedCategoryReq params) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mBookView != null) {
            mBookView.showError(-1, "no net");
            return;
        }
        mBookCityService.getSubCategoryBooks(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mBookView != null && BaseResult.isNotNull(baseResult)) {
                            mBookView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mBookView != null) {
                            mBookView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads finished books for the given sex value, which is passed to the service as is, and
     * shows them on mMvpView.
     */
    public void getSelectFinishedBooks(PageRequestParams params, String sex) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mMvpView != null) {
            mMvpView.showError(-1, "no net");
            return;
        }
        mBookCityService.getMaleOrFemaleSelectFinished(params, sex)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mMvpView != null && BaseResult.isNotNull(baseResult)) {
                            mMvpView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mMvpView != null) {
                            mMvpView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads the topic list and shows the whole BaseResult on mMvpView.
     */
    public void getTopics(SelectedRequestParams params) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mMvpView != null) {
            mMvpView.showError(-1, "no net");
            return;
        }
        mBookCityService.getTopics(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (mMvpView != null && BaseResult.isNotNull(baseResult)) {
                            mMvpView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mMvpView != null) {
                            mMvpView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads topic banners and passes the full BannerItem list to the callback, not just its first
     * element.
     */
    public void getTopicsBanner(TopicBannerParams params, INetCommCallback<List<BannerItem>> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }
        mBookCityService.getTopicsBanner(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<BannerItem>>() {
                    @Override
                    public void onResponse(BaseResult<List<BannerItem>> baseResult, List<BannerItem> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (callback != null) {
                            // An empty list is passed on as a success; the caller must handle an
                            // empty banner list itself.
                            callback.onResponse(items);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads a page of new or attractive books and hands the callback a list of WrapBookInfo built
     * from them; params is final because the observer reads params.page afterwards.
     */
    public void getNewBookOrAttractBooks(final PageRequestParams params, INetCommCallback<List<WrapBookInfo>> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }


        mBookCityService.getNewBookOrAttractBooks(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (callback != null) {
                            // The wrapping needs the page that was requested, the raw books, the
                            // constant 3 and total_page from the reply, so the callback gets
                            // wrapped items rather than BookInfo objects.
                            callback.onResponse(BookCityUtils.WrapBookInfo(params.page, items,
                                    3, baseResult.result.total_page));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads one book set and forwards the unwrapped BookSet to the callback, with no emptiness
     * check.
     */
    public void getBookSet(BookSetRequestParams params, INetCommCallback<BookSet> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }
        mBookCityService.getBookSet(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<BookSet>() {
                    @Override
                    public void onResponse(BaseResult<BookSet> baseResult, BookSet bookSet,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (callback != null) {
                            callback.onResponse(bookSet);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Reuses the hot-label endpoint with parameters the caller builds, and returns the first entry
     * or CODE_NO_DATA.
     */
    public void getHotSearch(SelectedRequestParams selectedRequestParams, INetCommCallback<SelectedBean> callback) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && callback != null) {
            callback.onError(-1, "no net");
            return;
        }

        mBookCityService.getHotLabel(selectedRequestParams)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<SelectedBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SelectedBean>> baseResult, List<SelectedBean> hotLabels,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        if (!Utils.isEmptyList(hotLabels)) {
                            if (callback != null) {
                                callback.onResponse(hotLabels.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Convenience overload for view-only search; results go to mBookView alone.
     */
    public void doSearch(SearchRequestParams params) {
        doSearch(params, null);
    }

    /**
     * Searches and reports to the callback and to mBookView alike when both are present, so a
     * single search can update both receivers.
     */
    public void doSearch(SearchRequestParams params, INetCommCallback<List<BookInfo>> callback) {
        // When offline, the callback takes priority: if one is given, only it hears the error.
        // Otherwise mBookView is told. With neither, the request still goes out.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if (callback != null) {
                callback.onError(-1, "no net");
                return;
            } else if (mBookView != null) {
                mBookView.showError(-1, "no net");
                return;
            }
        }



        mBookCityService.doSearch(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // A non-empty result goes to both receivers, the callback getting the list
                        // and the view the whole BaseResult; an empty one sends CODE_NO_DATA to
                        // both.
                        if (!Utils.isEmptyList(items)) {
                            if (callback != null) {
                                callback.onResponse(items);
                            }
                            if (mBookView != null) {
                                mBookView.showContent(baseResult);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                            if (mBookView != null) {
                                mBookView.showError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Request failures are also sent to both receivers; under the offline
                        // check above, by contrast, the callback alone gets the error when one is
                        // present.
                        super.onError(errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                        if (mBookView != null) {
                            mBookView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads details for one book id and shows the whole BaseResult on mBookDetailsView.
     */
    public void getBookDetails(String bookId) {
        // There is no connectivity check here; the request is always sent.
        mBookCityService.getBookDetails(bookId)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<BookDetailsBean>() {
                    @Override
                    public void onResponse(BaseResult<BookDetailsBean> baseResult, BookDetailsBean details,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // The BaseResult is not checked for null before being shown.
                        if (mBookDetailsView != null) {
                            mBookDetailsView.showContent(baseResult);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mBookDetailsView != null) {
                            mBookDetailsView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads a ranking list and shows it on the shared mBookView.
     */
    public void getRankingList(BookListReqParams params) {
        if (!NetUtils.isNetworkAvailable(Xutils.getContext()) && mBookView != null) {
            mBookView.showError(-1, "no net");
            return;
        }
        mBookCityService.getRankingList(params)
                .compose(asyncRequest())
                .subscribe(new BaseObserver<List<BookInfo>>() {
                    @Override
                    public void onResponse(BaseResult<List<BookInfo>> baseResult, List<BookInfo> items,
                                           io.reactivex.disposables.Disposable requestInfo) {
                        // An empty ranking is shown as a CODE_NO_DATA error rather than as empty
                        // content, so the view gets showError in that case.
                        if (!Utils.isEmptyList(items)) {
                            if (mBookView != null) {
                                mBookView.showContent(baseResult);
                            }
                        } else {
                            if (mBookView != null) {
                                mBookView.showError(BaseObserver.CODE_NO_DATA, "no data");
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (mBookView != null) {
                            mBookView.showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Clears every view field so that replies arriving after detach fall through the null checks
     * instead of touching a view that has gone.
     */
    @Override
    public void detachView() {
        // The base class's detach logic runs before the fields are cleared.
        super.detachView();
        // Callbacks passed to the callback-style methods are held only by their observers, so
        // clearing these fields does not stop those callbacks from being called.
        mSelectedView = null;
        mMvpView = null;
        mCategoryView = null;
        mBookView = null;
        mBookDetailsView = null;
    }
}
